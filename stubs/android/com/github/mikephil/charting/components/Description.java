// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting); the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
