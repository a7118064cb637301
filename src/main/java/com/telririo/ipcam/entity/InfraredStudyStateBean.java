/*
 * Holds the state of an infrared learning step: a command string, an integer study code and a
 * nested value pair of temperature and value. Neither class implements Serializable, so these
 * objects cannot be put into a Bundle as Serializable extras.
 */
package com.telririo.ipcam.entity;

public class InfraredStudyStateBean {

    private String func_command;
    private int study_code;

    /**
     * Null until setFunc_value is called, so callers reading temperature or value must check it
     * first.
     */
    private FuncValueBean func_value;

    public String getFunc_command() {
        return func_command;
    }

    public void setFunc_command(String func_command) {
        this.func_command = func_command;
    }

    public int getStudy_code() {
        return study_code;
    }

    public void setStudy_code(int study_code) {
        this.study_code = study_code;
    }

    public FuncValueBean getFunc_value() {
        return func_value;
    }

    public void setFunc_value(FuncValueBean func_value) {
        this.func_value = func_value;
    }

    /**
     * Static nested class; both ints default to 0 when never set.
     */
    public static class FuncValueBean {
        private int temperature;
        private int value;

        public int getTemperature() {
            return temperature;
        }

        public void setTemperature(int temperature) {
            this.temperature = temperature;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
