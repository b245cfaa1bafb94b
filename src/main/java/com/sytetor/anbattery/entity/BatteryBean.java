/*
 * Battery response holding a list of per-terminal readings: charge state, remaining charge as a
 * fraction, voltage, temperature, and per-group voltage and temperature lists.
 */
package com.sytetor.anbattery.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 电池信息
 */
public class BatteryBean extends BaseEntity {
    private List<data> data;

    public List<data> getData() {
        return data;
    }

    /**
     * Each instance of this lowercase nested class is one terminal's reading, and it implements
     * Serializable.
     */
    public static class data implements Serializable {
        private String terminalID;
        private int chargeState;//1 充电中
        private float electric;//剩余电量 0~1
        private float voltage;
        private float temperature;
        private List<Float> groupVoltage;
        private List<Float> groupTemperature;

        public String getTerminalID() {
            return terminalID;
        }

        /**
         * Returns the raw int code, not a boolean, despite the is prefix.
         */
        public int isChargeState() {
            return chargeState;
        }

        /**
         * Example: 0.75 means 75 percent of charge remains.
         */
        public float getElectric() {
            return electric;
        }

        public float getVoltage() {
            return voltage;
        }

        public float getTemperature() {
            return temperature;
        }

        public List<Float> getGroupVoltage() {
            return groupVoltage;
        }

        public List<Float> getGroupTemperature() {
            return groupTemperature;
        }
    }
}
