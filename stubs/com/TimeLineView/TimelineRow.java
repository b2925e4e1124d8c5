// Stand-in for the timeline list's row data.
package com.TimeLineView;

import java.util.Date;

/** One event: id, optional date, title, description, and how its dot and line are drawn. */
public class TimelineRow {

    final int id;
    final Date date;
    final String title;
    final String description;
    int bellowLineColor;
    int bellowLineSize;
    int backgroundColor;
    int backgroundSize;

    public TimelineRow(int id, Date date, String title, String description) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.description = description;
    }

    /** Colour of the line drawn below the dot, down to the next row. */
    public void setBellowLineColor(int bellowLineColor) {
        this.bellowLineColor = bellowLineColor;
    }

    /** Width of that line, in dp. */
    public void setBellowLineSize(int bellowLineSize) {
        this.bellowLineSize = bellowLineSize;
    }

    /** Colour of the row's dot. */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** Diameter of the row's dot, in dp. */
    public void setBackgroundSize(int backgroundSize) {
        this.backgroundSize = backgroundSize;
    }
}
