/*
 * Stand-in for the Bluetooth ELM327 OBD dongle and the car behind it, which are not here. It
 * answers the dongle's text protocol over a stream pair, from a simulated car: mode 01 PIDs with
 * their supported-PID bitmaps, stored (03), pending (07) and permanent (0A) fault codes encoded
 * from lists, the VIN (0902) in multi-frame CAN form, the battery voltage (ATRV), and 04, which
 * clears the codes. Echo is on after a reset, as on a real ELM327; every reply ends with '>'.
 * Requests the car lacks answer NO DATA, text it does not understand answers "?".
 */
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Elm327 {

    /** Mode 01 PIDs of the car and their data bytes, e.g. 0x0B -> "65". */
    public final Map<Integer, String> pids = new TreeMap<>();
    public final List<String> storedCodes = new ArrayList<>();
    public final List<String> pendingCodes = new ArrayList<>();
    public final List<String> permanentCodes = new ArrayList<>();
    public String vin = "";
    public String voltage = "12.4";
    /** With the ignition off the dongle answers but the car does not: every request gets NO DATA. */
    public boolean ignitionOn = true;
    /** Every request received, in order, without spaces. */
    public final List<String> received = new ArrayList<>();

    private boolean echo = true;
    private boolean spaces = true;

    /**
     * Answers the requests read from in on out until in ends.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            if (b != '\r') {
                line.append((char) b);
                continue;
            }
            StringBuilder reply = new StringBuilder();
            if (echo) {
                reply.append(line).append('\r');
            }
            reply.append(answer(line.toString())).append("\r\r>");
            out.write(reply.toString().getBytes(StandardCharsets.US_ASCII));
            out.flush();
            line.setLength(0);
        }
    }

    /** The reply to one request, without echo and prompt. */
    public synchronized String answer(String request) {
        String command = request.replace(" ", "").toUpperCase();
        received.add(command);
        if (command.startsWith("AT")) {
            return at(command.substring(2));
        }
        if (!command.matches("([0-9A-F]{2})+")) {
            return "?";
        }
        if (!ignitionOn) {
            return "NO DATA";
        }
        switch (command) {
            case "03":
                return codes(0x43, storedCodes);
            case "07":
                return codes(0x47, pendingCodes);
            case "0A":
                return codes(0x4A, permanentCodes);
            case "04":
                storedCodes.clear();
                pendingCodes.clear();
                permanentCodes.clear();
                pids.computeIfPresent(0x01, (pid, data) -> "00" + data.substring(2));
                return "44";
            case "0902":
                return vin.isEmpty() ? "NO DATA" : vinFrames();
            default:
                return command.length() == 4 && command.startsWith("01") ? pid(Integer.parseInt(command.substring(2), 16)) : "NO DATA";
        }
    }

    private String at(String command) {
        switch (command) {
            case "Z":
            case "D":
                echo = true;
                spaces = true;
                return command.equals("Z") ? "ELM327 v1.5" : "OK";
            case "E0":
                echo = false;
                return "OK";
            case "S0":
                spaces = false;
                return "OK";
            case "L0":
            case "H0":
            case "SP0":
                return "OK";
            case "RV":
                return voltage + "V";
            default:
                return "?";
        }
    }

    /** 0x00, 0x20 and 0x40 answer which of the next 32 PIDs the car has. */
    private String pid(int pid) {
        if (pid % 0x20 == 0 && pid <= 0x40) {
            long bits = 0;
            for (int known : pids.keySet()) {
                if (known > pid && known <= pid + 0x20) {
                    bits |= 1L << (pid + 0x20 - known);
                } else if (known > pid + 0x20) {
                    bits |= 1;
                }
            }
            return bits == 0 && pid > 0 ? "NO DATA" : bytes(String.format("41%02X%08X", pid, bits));
        }
        String data = pids.get(pid);
        return data == null ? "NO DATA" : bytes(String.format("41%02X", pid) + data);
    }

    /** A code such as P0133 as its two bytes: letter and first digit in the top nibble. */
    private static String encode(String code) {
        int letter = "PCBU".indexOf(Character.toUpperCase(code.charAt(0)));
        return Integer.toHexString(letter * 4 + (code.charAt(1) - '0')).toUpperCase() + code.substring(2).toUpperCase();
    }

    /** The mode byte, the count and the codes: one CAN frame, or several past 7 bytes. */
    private String codes(int mode, List<String> codes) {
        StringBuilder message = new StringBuilder(String.format("%02X%02X", mode, codes.size()));
        for (String code : codes) {
            message.append(encode(code));
        }
        return frames(message.toString());
    }

    private String vinFrames() {
        StringBuilder message = new StringBuilder("490201");
        for (char c : vin.toCharArray()) {
            message.append(String.format("%02X", (int) c));
        }
        return frames(message.toString());
    }

    /**
     * A message of up to 7 bytes is one line. A longer one starts with its byte count, then
     * numbered lines of 6 and then 7 bytes, the last padded with 00.
     */
    private String frames(String hex) {
        int length = hex.length() / 2;
        if (length <= 7) {
            return bytes(hex);
        }
        StringBuilder reply = new StringBuilder(String.format("%03X", length));
        int index = 0;
        for (int start = 0; start < hex.length(); index++) {
            int end = start + (index == 0 ? 12 : 14);
            StringBuilder frame = new StringBuilder(hex.substring(start, Math.min(end, hex.length())));
            while (frame.length() < end - start) {
                frame.append("00");
            }
            reply.append('\r').append(Integer.toHexString(index % 16).toUpperCase()).append(':')
                    .append(spaces ? " " : "").append(bytes(frame.toString()));
            start = end;
        }
        return reply.toString();
    }

    private String bytes(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0 && spaces) {
                text.append(' ');
            }
            text.append(hex, i, i + 2);
        }
        return text.toString();
    }
}
