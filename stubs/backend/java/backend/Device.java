// Stand-in for the vendor's server (device side): not the vendor's code. It keeps each terminal's
// relay/buzzer/alarm settings (the K100B shape), changes them as commanded and replies like the device.
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class Device {

    private final Map<String, JsonObject> settings = new HashMap<>();

    /** 设备设置, 无记录时为出厂值 */
    JsonObject settings(String terminalID) {
        JsonObject k = settings.get(terminalID);
        if (k == null) {
            k = new JsonObject();
            k.addProperty("terminalID", terminalID);
            k.addProperty("relay", 0);
            for (String f : new String[]{"buzzer", "powerAlarm", "shakeAlarm", "crawlAlarm", "lowPowerAlarm"}) {
                k.addProperty(f, "OFF");
            }
            k.addProperty("sos", "");
            k.addProperty("center", "");
            k.addProperty("speedAlarm", "OFF");
            k.addProperty("speedLimit", 0);
            k.addProperty("moveAlarm", "OFF");
            k.addProperty("moveRadius", 0);
            k.addProperty("timerRelay", "OFF");
            settings.put(terminalID, k);
        }
        return k;
    }

    void load(JsonObject k) {
        JsonObject s = settings(k.get("terminalID").getAsString());
        for (String f : k.keySet()) {
            s.add(f, k.get(f));
        }
    }

    /** 执行指令, 返回设备回复: "<KEYWORD> OK" 或 "Unknown command" */
    String command(String terminalID, String content) {
        String c = content == null ? "" : content.trim();
        if (c.endsWith("#")) {
            c = c.substring(0, c.length() - 1);
        }
        String[] p = c.toUpperCase().split(",", -1);
        JsonObject k = settings(terminalID);
        String key = p[0];
        boolean done;
        switch (key) {
            case "BRELAY":
                done = p.length == 2 && (p[1].equals("0") || p[1].equals("1"));
                if (done) k.addProperty("relay", Integer.parseInt(p[1]));
                break;
            case "RESET":
                done = p.length == 1;
                break;
            case "BMS":
                done = p.length == 2 && p[1].equals("STATUS") || p.length == 3 && p[1].equals("BUZZER") && onOff(p[2]);
                if (done && p.length == 3) k.addProperty("buzzer", p[2]);
                break;
            case "POWERALM": done = flag(k, "powerAlarm", p); break;
            case "SENALM": done = flag(k, "shakeAlarm", p); break;
            case "CRAWLALM": done = flag(k, "crawlAlarm", p); break;
            case "BATALM": done = flag(k, "lowPowerAlarm", p); break;
            case "SOS":
                done = list(k, "sos", p, 3);
                break;
            case "CENTER":
                done = list(k, "center", p, 1);
                break;
            case "SPEED":
                done = limit(k, "speedAlarm", "speedLimit", p, 1, 255);
                break;
            case "MOVING":
                done = limit(k, "moveAlarm", "moveRadius", p, 100, 1000);
                break;
            case "TIMERELAY":
                done = p.length == 2 && (p[1].equals("OFF") || p[1].matches("([01]\\d|2[0-3]):[0-5]\\d"));
                if (done) k.addProperty("timerRelay", p[1]);
                break;
            default:
                done = false;
        }
        return done ? key + " OK" : "Unknown command";
    }

    private static boolean onOff(String s) {
        return s.equals("ON") || s.equals("OFF");
    }

    private static boolean flag(JsonObject k, String field, String[] p) {
        if (p.length != 2 || !onOff(p[1])) return false;
        k.addProperty(field, p[1]);
        return true;
    }

    // "A,<n1>[,<n2>...]" 设置号码, "D" 清除
    private static boolean list(JsonObject k, String field, String[] p, int max) {
        if (p.length == 2 && p[1].equals("D")) {
            k.addProperty(field, "");
            return true;
        }
        if (p.length < 3 || p.length > 2 + max || !p[1].equals("A")) return false;
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < p.length; i++) {
            if (!p[i].matches("\\+?\\d{3,20}")) return false;
            sb.append(i > 2 ? "," : "").append(p[i]);
        }
        k.addProperty(field, sb.toString());
        return true;
    }

    // "ON,<n>" 开启并设定值 (min..max), "OFF" 关闭
    private static boolean limit(JsonObject k, String flag, String field, String[] p, int min, int max) {
        if (p.length == 2 && p[1].equals("OFF")) {
            k.addProperty(flag, "OFF");
            return true;
        }
        if (p.length != 3 || !p[1].equals("ON") || !p[2].matches("\\d{1,4}")) return false;
        int n = Integer.parseInt(p[2]);
        if (n < min || n > max) return false;
        k.addProperty(flag, "ON");
        k.addProperty(field, n);
        return true;
    }
}
