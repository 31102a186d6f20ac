/*
 * Drives the OBD command library against canned dongle text fed through byte streams, and captures
 * the sent requests in a ByteArrayOutputStream. ByteCommand reads one data byte. Speed is a
 * PersistentCommand that counts its calculations. The tests cover multi-command sending and
 * formatting, reply parsing, the class-wide cache of persistent commands, error texts mapped to
 * exceptions, supported-PID bitmaps and fuel type codes.
 */
package com.veltafen.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.veltafen.obd.commands.ObdCommand;
import com.veltafen.obd.commands.ObdMultiCommand;
import com.veltafen.obd.commands.PersistentCommand;
import com.veltafen.obd.enums.FuelType;
import com.veltafen.obd.exceptions.BusInitException;
import com.veltafen.obd.exceptions.MisunderstoodCommandException;
import com.veltafen.obd.exceptions.NoDataException;
import com.veltafen.obd.exceptions.NonNumericResponseException;
import com.veltafen.obd.exceptions.ResponseException;
import com.veltafen.obd.exceptions.StoppedException;
import com.veltafen.obd.exceptions.UnableToConnectException;
import com.veltafen.obd.exceptions.UnknownErrorException;
import com.veltafen.obd.utils.CommandAvailabilityHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ObdLibraryTest {

    /** A caller's command: the first data byte as a number. */
    static class ByteCommand extends ObdCommand {
        int value;

        ByteCommand(String cmd) {
            super(cmd);
        }

        @Override
        protected void performCalculations() {
            // buffer holds the reply bytes with mode and PID first, so index 2 is the first data
            // byte: 41 05 7B gives 0x7B, 123.
            value = buffer.get(2);
        }

        @Override
        public String getFormattedResult() {
            return String.valueOf(value);
        }

        List<Integer> bytes() {
            return buffer;
        }
    }

    static class Speed extends PersistentCommand {
        int calculations;

        Speed() {
            super("010D");
        }

        @Override
        protected void performCalculations() {
            // Counts runs of the calculation on this instance, so the cache test can see it ran
            // once on a cached reply.
            calculations++;
        }

        @Override
        public String getFormattedResult() {
            return rawData;
        }

        List<Integer> bytes() {
            return buffer;
        }
    }

    private static InputStream replies(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Before
    public void resetCache() {
        // PersistentCommand keeps its cache in shared state keyed by command class, so it is
        // cleared before each test to keep results independent of test order.
        PersistentCommand.reset();
    }

    @Test
    public void multiCommandRunsInOrderAndFormats() throws Exception {
        ObdMultiCommand multi = new ObdMultiCommand();
        multi.add(new ByteCommand("0105"));
        multi.add(new ByteCommand("010C"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The SEARCHING... line before the second reply must not stop it being read: 41 0C 1A
        // still yields 0x1A, 26.
        multi.sendCommands(replies("41 05 7B \r\r>SEARCHING...\r41 0C 1A \r\r>"), out);
        // Each command is written with a carriage return, in the order added; each formatted
        // result is followed by ||.
        assertEquals("0105\r010C\r", out.toString());
        assertEquals("123||26||", multi.getFormattedResult());
        assertEquals("", new ObdMultiCommand().getFormattedResult());
    }

    @Test
    public void replyBytesFillTheBuffer() throws Exception {
        ByteCommand command = new ByteCommand("0100");
        // Spaces, the carriage return and the prompt are dropped, and each hex pair becomes one
        // int in the buffer.
        command.run(replies("41 00 BE 3F A8 13\r>"), new ByteArrayOutputStream());
        List<Integer> expected = List.of(0x41, 0x00, 0xBE, 0x3F, 0xA8, 0x13);
        assertEquals(expected, command.bytes());
    }

    @Test
    public void persistentCommandIsSentOnceThenMemoized() throws Exception {
        assertFalse(PersistentCommand.knows(Speed.class));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Speed first = new Speed();
        first.run(replies("41 0D 32\r>"), out);
        assertTrue(PersistentCommand.knows(Speed.class));

        // The second instance reads an empty stream but is still filled. The request is written
        // only once, and the cached bytes go through this instance's own calculation once.
        Speed second = new Speed();
        second.run(replies(""), out);
        assertEquals("010D\r", out.toString());
        assertEquals("410D32", second.getFormattedResult());
        assertEquals(List.of(0x41, 0x0D, 0x32), second.bytes());
        assertEquals(1, second.calculations);

        // After reset the class is unknown again, so the next run sends 010D a second time.
        PersistentCommand.reset();
        assertFalse(PersistentCommand.knows(Speed.class));
        new Speed().run(replies("41 0D 33\r>"), out);
        assertEquals("010D\r010D\r", out.toString());
    }

    @Test
    public void failedReadCachesNothing() {
        // A NO DATA reply throws and leaves nothing cached, so a later run asks the car again.
        assertThrows(NoDataException.class, () -> new Speed().run(replies("NO DATA\r>"), new ByteArrayOutputStream()));
        assertFalse(PersistentCommand.knows(Speed.class));
    }

    @Test
    public void dongleErrorTextsRaiseTheirExceptions() {
        // Each dongle error text is paired with the exception class it must raise; CAN ERROR has
        // no class of its own and gives UnknownErrorException.
        Object[][] cases = {
                {"UNABLE TO CONNECT", UnableToConnectException.class},
                {"BUS INIT... ERROR", BusInitException.class},
                {"?", MisunderstoodCommandException.class},
                {"NO DATA", NoDataException.class},
                {"STOPPED", StoppedException.class},
                {"CAN ERROR", UnknownErrorException.class},
        };
        for (Object[] c : cases) {
            ResponseException e = assertThrows(ResponseException.class,
                    () -> new ByteCommand("0101").run(replies(c[0] + "\r>"), new ByteArrayOutputStream()));
            // The reply text is the assertion message, so a failure names its case.
            assertEquals(c[0].toString(), c[1], e.getClass());
        }
    }

    @Test
    public void nonHexReplyRaisesNonNumericResponse() {
        NonNumericResponseException e = assertThrows(NonNumericResponseException.class,
                () -> new ByteCommand("0101").run(replies("41 01 XY\r>"), new ByteArrayOutputStream()));
        assertEquals("Error reading response: 4101XY", e.getMessage());
        // 41 0 leaves an odd number of hex digits, which also counts as non-numeric.
        assertThrows(NonNumericResponseException.class,
                () -> new ByteCommand("0101").run(replies("41 0\r>"), new ByteArrayOutputStream()));
    }

    @Test
    public void availabilityInEachPidWindow() {
        // 0100 -> BE1FA813: 01 03 04 05 06 07 0C 0D 0E 0F 10 11 13 15 1C 1F 20
        String window1 = "BE1FA813";
        // A bitmap answers for the 32 PIDs after its window start, most significant bit first. BE
        // is 10111110, so 01 and 03 to 07 are set and 02 is not. The low bit of 13 marks 20.
        assertTrue(CommandAvailabilityHelper.isAvailable("01", window1));
        assertFalse(CommandAvailabilityHelper.isAvailable("02", window1));
        assertTrue(CommandAvailabilityHelper.isAvailable("06", window1));
        assertFalse(CommandAvailabilityHelper.isAvailable("0A", window1));
        assertTrue(CommandAvailabilityHelper.isAvailable("20", window1));
        // 0120 -> 90000001: 21 24 40
        assertTrue(CommandAvailabilityHelper.isAvailable("24", "90000001"));
        assertFalse(CommandAvailabilityHelper.isAvailable("23", "90000001"));
        assertTrue(CommandAvailabilityHelper.isAvailable("40", "90000001"));
        // 0140 -> 00008000: 51 only
        assertTrue(CommandAvailabilityHelper.isAvailable("51", "00008000"));
        assertFalse(CommandAvailabilityHelper.isAvailable("41", "00008000"));
        // A bitmap shorter than eight hex digits is refused.
        assertThrows(IllegalArgumentException.class, () -> CommandAvailabilityHelper.isAvailable("01", "BE1F"));
    }

    @Test
    public void fuelTypesTheDiagnosisSwitchesOn() {
        assertEquals("Gasoline", FuelType.fromValue(1).getDescription());
        assertEquals("Diesel", FuelType.fromValue(4).getDescription());
        assertEquals("GPL/LGP", FuelType.fromValue(5).getDescription());
        assertEquals("Electric", FuelType.fromValue(8).getDescription());
        // A value with no fuel type gives null rather than throwing.
        assertNull(FuelType.fromValue(0x40));
    }
}
