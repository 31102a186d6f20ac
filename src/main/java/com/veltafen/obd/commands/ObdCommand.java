package com.veltafen.obd.commands;

import com.veltafen.obd.exceptions.BusInitException;
import com.veltafen.obd.exceptions.MisunderstoodCommandException;
import com.veltafen.obd.exceptions.NoDataException;
import com.veltafen.obd.exceptions.NonNumericResponseException;
import com.veltafen.obd.exceptions.ResponseException;
import com.veltafen.obd.exceptions.StoppedException;
import com.veltafen.obd.exceptions.UnableToConnectException;
import com.veltafen.obd.exceptions.UnknownErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One text command sent to an ELM327 dongle. The reply is read up to the '>' prompt, checked for
 * the dongle's error texts and turned into bytes, which the concrete command interprets.
 */
public abstract class ObdCommand {

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
    private static final Pattern SEARCHING_PATTERN = Pattern.compile("SEARCHING\\.*");
    private static final Pattern BUSINIT_PATTERN = Pattern.compile("(BUS INIT)|(BUSINIT)|(\\.)");
    private static final Pattern HEX_PATTERN = Pattern.compile("([0-9A-F]{2})+");

    protected String cmd;
    protected String rawData = null;
    protected ArrayList<Integer> buffer = new ArrayList<Integer>();

    public ObdCommand(String command) {
        this.cmd = command;
    }

    /**
     * Sends the command and reads, checks and interprets its reply.
     */
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        out.write((cmd + "\r").getBytes());
        out.flush();
        readResult(in);
    }

    protected void readResult(InputStream in) throws IOException {
        StringBuilder res = new StringBuilder();
        int b;
        while ((b = in.read()) > -1 && (char) b != '>') {
            res.append((char) b);
        }
        rawData = WHITESPACE_PATTERN.matcher(SEARCHING_PATTERN.matcher(res.toString()).replaceAll(""))
                .replaceAll("").toUpperCase();
        // BusInitException comes before UnknownErrorException, whose "ERROR" ends the bus-init text.
        ResponseException[] errors = {new UnableToConnectException(), new BusInitException(),
                new MisunderstoodCommandException(), new NoDataException(), new StoppedException(),
                new UnknownErrorException()};
        for (ResponseException error : errors) {
            if (error.isError(rawData)) {
                throw error;
            }
        }
        String data = BUSINIT_PATTERN.matcher(rawData).replaceAll("");
        if (!HEX_PATTERN.matcher(data).matches()) {
            throw new NonNumericResponseException(rawData);
        }
        buffer.clear();
        for (int i = 0; i < data.length(); i += 2) {
            buffer.add(Integer.parseInt(data.substring(i, i + 2), 16));
        }
        performCalculations();
    }

    /**
     * Interprets {@link #buffer} (or {@link #rawData}) after a reply has been read.
     */
    protected abstract void performCalculations();

    public abstract String getFormattedResult();
}
