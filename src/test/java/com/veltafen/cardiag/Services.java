package com.veltafen.cardiag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import codeservice.CodeServer;
import com.veltafen.cardiag.tools.Constant;
import elm327.Elm327;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The stand-ins the app talks to in the tests and the start. The pom points the app's service
 * URLs (Constant) at the code service's port.
 */
public final class Services {

    private static CodeServer codeServer;

    private Services() {
    }

    /** The code service, started on first use. */
    public static synchronized CodeServer codeServer() {
        if (codeServer == null) {
            try {
                int port = URI.create(System.getProperty("cardiag.api.url")).getPort();
                codeServer = new CodeServer(port, Path.of("stubs/server/codes.csv"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return codeServer;
    }

    /** The JSON body posted to the page after the first {@code before} ones, waiting for it. */
    public static JSONObject nextPost(String page, int before) throws JSONException {
        List<String> posts = codeServer().posts(page);
        for (int i = 0; i < 100 && posts.size() <= before; i++) {
            SystemClock.sleep(50);
            posts = codeServer().posts(page);
        }
        return new JSONObject(posts.get(before));
    }

    /** Takes the code service down until the next {@link #codeServer()}. */
    public static synchronized void stopCodeServer() {
        if (codeServer != null) {
            codeServer.stop();
            codeServer = null;
        }
    }

    /** A dongle on a car with two stored codes, one pending and one permanent, MIL on. */
    public static Elm327 sampleCar() {
        Elm327 car = new Elm327();
        car.pids.put(0x01, "82076504");
        car.pids.put(0x03, "0200");
        car.pids.put(0x06, "80");
        car.pids.put(0x0A, "B4");
        car.pids.put(0x0B, "65");
        car.pids.put(0x24, "80000000");
        car.pids.put(0x51, "01");
        car.storedCodes.addAll(java.util.List.of("P0133", "P0301"));
        car.pendingCodes.add("P0420");
        car.permanentCodes.add("P0133");
        car.vin = "VF1BB0A0H38123456";
        car.voltage = "12.4";
        return car;
    }

    /**
     * Pairs the dongle with the phone, as the user does in the Bluetooth settings, and answers
     * the app through each socket it opens (Robolectric hands out one socket at a time; a closed
     * one is replaced). Grants BLUETOOTH_CONNECT.
     */
    public static void pairDongle(Elm327 dongle) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("OBDII");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        Thread responder = new Thread(() -> {
            try {
                while (true) {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(Constant.MY_UUID);
                    InputStream sink = shadowOf(socket).getOutputStreamSink();
                    // What the app writes, ending when the app closes the socket it had connected.
                    InputStream requests = new InputStream() {
                        boolean connected;

                        @Override
                        public int read() throws IOException {
                            while (sink.available() == 0) {
                                connected |= socket.isConnected();
                                if (connected && !socket.isConnected()) {
                                    return -1;
                                }
                                SystemClock.sleep(5);
                            }
                            return sink.read();
                        }
                    };
                    try {
                        dongle.serve(requests, shadowOf(socket).getInputStreamFeeder());
                    } catch (IOException e) {
                        // The app closed the socket while the dongle answered.
                    }
                    ShadowBluetoothDevice.reset();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, "dongle");
        responder.setDaemon(true);
        responder.start();
    }

    /**
     * Gives the device an empty shared storage with a Pictures folder, as a phone has. It stays in
     * one place, target/sdcard, as FileProvider keeps the roots it found.
     */
    public static void sharedStorage() {
        Path storage = Path.of("target", "sdcard").toAbsolutePath();
        File[] pictures = storage.resolve("Pictures").toFile().listFiles();
        for (File picture : pictures == null ? new File[0] : pictures) {
            picture.delete();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }
}
