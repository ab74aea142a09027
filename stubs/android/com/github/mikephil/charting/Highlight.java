// Stand-in for the old chart library's highlight: only used as a listener parameter type.
package com.github.mikephil.charting;

public class Highlight {
}
