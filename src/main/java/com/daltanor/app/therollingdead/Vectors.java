package com.daltanor.app.therollingdead;

/**
 * An ordered list of points, such as one polygon loop of a Brush side.
 */
public class Vectors extends java.util.ArrayList<Vector3> {
}
