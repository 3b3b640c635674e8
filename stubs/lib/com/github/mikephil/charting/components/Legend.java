/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): the members the app
 * calls, drawn by the LineChart view in charts/.
 */
package com.github.mikephil.charting.components;

/** The legend under the chart: one coloured form and label per line. */
public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
