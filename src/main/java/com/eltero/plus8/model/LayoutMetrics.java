package com.eltero.plus8.model;

/**
 * Sizes of the launcher's grid, computed by Home.initLayoutMetrics from the screen.
 */
public class LayoutMetrics {
    private int width;
    private int height;
    private int contentWidth;
    private int contentHeight;
    private int iconWidth;
    private int iconHeight;
    private int margin;
    private int cellWidth;
    private int cellHeight;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public void setContentWidth(int contentWidth) { this.contentWidth = contentWidth; }
    public int getContentHeight() { return contentHeight; }
    public void setContentHeight(int contentHeight) { this.contentHeight = contentHeight; }
    public int getIconWidth() { return iconWidth; }
    public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
    public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
    public void setMargin(int margin) { this.margin = margin; }
    public int getCellWidth() { return cellWidth; }
    public void setCellWidth(int cellWidth) { this.cellWidth = cellWidth; }
    public int getCellHeight() { return cellHeight; }
    public void setCellHeight(int cellHeight) { this.cellHeight = cellHeight; }

    // The margin around the grid; a folder's compact page has none.
    public int getMargin(boolean compact) {
        return compact ? 0 : margin;
    }

    // The space on each side of an icon within its cell.
    public int getIconMargin() {
        return (cellWidth - iconWidth) / 2;
    }

    // Width of the edge zones that scroll the pages while an icon is held over them.
    public int getDropZoneWidth(boolean compact) {
        return compact ? cellWidth / 4 : margin + cellWidth / 4;
    }
}
