/*
 * Names an ArrayList of Point as its own concrete class, adding nothing.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Point;

import java.util.ArrayList;

public class PointList extends ArrayList<Point>
{
}
