/*
 * Holds one grid entry, unchanged after construction: up to two category names and a file name,
 * where "000.jpg" marks a category row rather than a wallpaper.
 */
package com.ixmerex.wallpaper;

class WallpaperListItem {
    private String categoryName1, categoryName2, fileName;

    public WallpaperListItem(String categoryName1, String categoryName2, String fileName) {
        this.categoryName1 = categoryName1;
        this.categoryName2 = categoryName2;
        this.fileName = fileName;
    }

    public String getCategoryName1() {
        return categoryName1;
    }

    public String getCategoryName2() {
        return categoryName2;
    }

    public String getFileName() {
        return fileName;
    }
}
