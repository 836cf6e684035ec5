/*
 * Holds three arrays for a tab bar: titles, icons and selected icons. They are kept by plain
 * getters and setters, stored exactly as passed, and nothing checks that their lengths agree.
 */
package cn.com.teldadex.voice.tab;

public class TabInfo {
    private String[] titles;
    private int[] icons;
    private int[] selectedIcons;


    public TabInfo(String[] titles, int[] icons, int[] selectedIcons) {
        this.titles = titles;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
    }

    public int[] getIcons() {
        return icons;
    }

    public int[] getSelectedIcons() {
        return selectedIcons;
    }

    public String[] getTitles() {
        return titles;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public void setSelectedIcons(int[] selectedIcons) {
        this.selectedIcons = selectedIcons;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
