/*
 * Draws a filled triangular pointer in the help stroke colour, spanning the view's bounds, with
 * its tip on the side chosen by setDirection. The triangle is rebuilt from the current width and
 * height on every onDraw, and onSizeChanged also rebuilds it into the path field.
 */
package com.ixdalio.android.userhelp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ixdalio.spikemoreapps.R;

public class PointerView extends View {

    public enum DirectionPointer {
        RIGHT, LEFT, TOP, BOTTOM
    }

    /**
     * Null until setDirection is called. Switching on a null enum throws NullPointerException, so
     * the direction must be set before the view is sized or drawn.
     */
    private DirectionPointer directionPointer;
    private Path path = new Path();
    private int strokeColor ;
    /**
     * A Paint's default style is FILL, so the open three-point path is drawn as a filled, closed
     * triangle.
     */
    private Paint paintShape = new Paint();

    public PointerView(Context context) {
        super(context);
        this.strokeColor = getContext().getResources().getColor(R.color.help_stroke);
        paintShape.setColor(strokeColor);
    }

    public PointerView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.strokeColor = getContext().getResources().getColor(R.color.help_stroke);
        paintShape.setColor(strokeColor);
    }

    public void setDirection(DirectionPointer direction) {
        this.directionPointer = direction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path = getTrianglePath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh path is built on each draw, so a new direction or size shows after the next
        // invalidate.
        canvas.drawPath(getTrianglePath(),paintShape);
    }

    protected Path getTrianglePath() {
        int  height = this.getHeight();
        int  width = this.getWidth();

        Point point1 = null;
        Point point2 = null;
        Point point3 = null;

        // Two points span one edge of the view and the third is the midpoint of the opposite edge.
        // Example: BOTTOM on a 20x10 view gives (0,0), (20,0) and (10,10), a tip at bottom centre.
        switch (directionPointer) {
            case RIGHT:
                point1 = new Point(width, height/2);
                point2 = new Point(0, height);
                point3 = new Point(0, 0);
                break;
            case LEFT:
                point1 = new Point(0, height/2);
                point2 = new Point(width, height);
                point3 = new Point(width, 0);
                break;
            case BOTTOM:
                point1 = new Point(0, 0);
                point2 = new Point(width, 0);
                point3 = new Point(width/2, height);
                break;
            case TOP:
                point1 = new Point(0, height);
                point2 = new Point(width, height);
                point3 = new Point(width/2 , 0);
                break;
        }
        Path path = new Path();
        path.moveTo(point1.x, point1.y);
        path.lineTo(point2.x, point2.y);
        path.lineTo(point3.x, point3.y);
        return path;
    }
}
