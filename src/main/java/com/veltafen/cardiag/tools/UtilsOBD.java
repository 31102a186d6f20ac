package com.veltafen.cardiag.tools;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.veltafen.cardiag.domain.ObdCode;
import com.veltafen.cardiag.domain.RawObdCode;
import com.veltafen.cardiag.fragment.AllCheckAutoFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Works with a paired Bluetooth OBD dongle. It picks the device, opens an RFCOMM socket, checks
 * that the dongle and then the ECU answer, and exchanges text commands whose replies end at the
 * '>' prompt.
 */
public class UtilsOBD {

    private Context context;
    private Activity activity;

    public UtilsOBD(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * This is static and shared, and connectAppToDongle reassigns it on every call. It is null on
     * a device without Bluetooth.
     */
    public static BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private Pattern WHITESPACE_PATTERN = Pattern
            .compile("\\s");
    private Pattern BUSINIT_PATTERN = Pattern
            .compile("(BUS INIT)|(BUSINIT)|(\\.)");
    private Pattern SEARCHING_PATTERN = Pattern
            .compile("SEARCHING");
    private Pattern DIGITS_LETTERS_PATTERN = Pattern
            .compile("([0-9A-F])+");

    // Fonction qui découpe la réponse en codes d'erreur et va chercher le détail de chaque code valide dans la base de données
    public RawObdCode httpGetRawObdByCodeFromDb(int[] id, UtilsNetwork utilsNetwork, String codeFromId, String splitNbr) {
        // String.split takes splitNbr as a regular expression, so separators with regex meaning
        // must be escaped.
        String[] response = codeFromId.split(splitNbr);
        List<String> codeList = new ArrayList<String>();
        List<String> descriptionList = new ArrayList<String>();
        List<String> makeList = new ArrayList<String>();
        List<String> causesList = new ArrayList<String>();
        for (int i = 0; i < response.length; i++) {
            // Only five-character trouble codes pass. The first character is P, B, C or U in
            // either case, then a digit from 0 to 3, then three hex digits or underscores, e.g.
            // "P0301" or "u1a2f". Other tokens are never looked up.
            if (response[i].matches("(P|B|C|U|p|b|c|u)(0|1|2|3)[a-fA-F_0-9][a-fA-F_0-9][a-fA-F_0-9]")) {
                // One code can return several rows, so the four lists grow together and index i in
                // each refers to the same row.
                List<ObdCode> obdCodes = utilsNetwork.getObdDaoSync(response[i]);
                if (obdCodes != null) {
                    for (int j = 0; j < obdCodes.size(); j++) {
                        codeList.add(obdCodes.get(j).getCode());
                        descriptionList.add(obdCodes.get(j).getDescription());
                        makeList.add(obdCodes.get(j).getMake());
                        causesList.add(obdCodes.get(j).getCauses());
                    }
                }
            }
        }
        // All four arrays are empty when no token matched or no lookup found a row.
        String[] codeArray = codeList.toArray(new String[codeList.size()]);
        String[] descArray = descriptionList.toArray(new String[descriptionList.size()]);
        String[] makeArray = makeList.toArray(new String[makeList.size()]);
        String[] causesArray = causesList.toArray(new String[causesList.size()]);
        return new RawObdCode(id,
                codeArray,
                descArray,
                makeArray,
                causesArray);
    }

    public BluetoothSocket connectAppToDongle() {

        // 1- Activer le Bluetooth du téléphone avant de se connecter au Dongle OBD
        System.out.println("Activer le signal Bluetooth");
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 1- On récupère l'adaptateur BT
        if (myBluetoothAdapter != null) {
            // Demande des permissions Bluetooth manquantes ; à partir de la version sdk 31 on abandonne sans elles
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // The request does not wait for the user's answer, so this call still runs without
                // the permission.
                ActivityCompat.requestPermissions(activity, AllCheckAutoFragment.PERMISSIONS_ALL, 1);
                System.out.println("N'arrive pas à avoir les permissions pour activer le Bluetooth");
                // Below API 31 BLUETOOTH_CONNECT is not a runtime permission, so the code goes on.
                // From API 31 it returns null.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    return null;
                }
            }

            myBluetoothAdapter.enable();
            // 2- On recupere selon une certaines logique le dongle OBD ( car si l'ulisateur en a plusieurs appairés à son numéro de téléphone )
            System.out.println("Récupérer le dongle OBD");
            // Only devices already bonded are considered.
            BluetoothDevice obdDevice = getOBDDeviceOrFirstDevice(myBluetoothAdapter); // 2- On recupère le dongle Bluetooth appairé. l'utilisateur doit déjà avoir appairé son téléphone au Dongle.
            if (obdDevice != null) {
                // 3- Etablir la connection entre le téléphone (appli) et le dongle Bluetooth
                System.out.println("Connecter l'App au Dongle OBD");
                BluetoothSocket bluetoothSocket = null;
                try {
                    bluetoothSocket = obdDevice.createRfcommSocketToServiceRecord(Constant.MY_UUID);
                    // 4- ouverture de la connexion RFCOMM avec le dongle
                    bluetoothSocket.connect();
                    // 5- on vérifie que le dongle répond aux commandes AT
                    System.out.println("Vérifier la connexion App <=> 'Dongle OBD'");
                    // Any read or write failure here, or no reply at all, goes to the catch, which
                    // closes the socket and returns null.
                    String testStatusConnection = runATCommand(bluetoothSocket, "AT Z");
                    if (StringUtils.isEmpty(testStatusConnection)) {
                        throw new IOException("No reply to AT Z");
                    }
                    // le dongle OBD est relié
                    return bluetoothSocket;
                } catch (Exception e) {
                    System.err.println("Un dongle 'OBD' a été déjà appairé, mais l'app n'arrive pas à s'y connecter (hors range) et à envoyer des commandes AT (ne supporte pas OBD2).");
                    System.err.println("Fermeture de la Socket");
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
            } else {
                // Pas de connexion avec le dongle OBD ==> l'utilisateur doit manuellement connecter et appairer son 'dongle OBD Bluetooth'
                System.err.println("Aucun dongle appairé. L'utilisateur doit manuellement connecter et appairer son 'dongle OBD Bluetooth'");
            }
        }
        return null;
    }

    public boolean connectDongletoECU(BluetoothSocket bluetoothSocket) {

        // vérifie que le dongle arrive à envoyer des commandes à l'ECU
        boolean connected = false;
        System.out.println("Vérifier la connexion 'Dongle OBD' <=> 'Ecu Car'");
        try {
            // Mode 01 PID 01 request. Only the reply text is checked, for the error words below.
            String checkProtocolConnectionResult = runATCommand(bluetoothSocket, "0101"); // on vérifie que l'ECU répond à la commande 0101
            System.out.println("result=" + checkProtocolConnectionResult);
            // Replies arrive with whitespace removed, so "NO DATA" shows up as "NODATA". Any one
            // of these substrings counts as the ECU not answering.
            if (checkProtocolConnectionResult.contains("DATA") ||
                    checkProtocolConnectionResult.contains("UNABLE") ||
                    checkProtocolConnectionResult.contains("SEARCHING") ||
                    checkProtocolConnectionResult.contains("ERROR") ||
                    checkProtocolConnectionResult.contains("BUS") ||
                    checkProtocolConnectionResult.contains("STOP")) {
                // le dongle n'est pas arrivé à envoyer la commande 0101 au calculateur (pas connecté ou pas prêt)
                System.err.println("le Dongle OBD n'arrive pas à envoyer la commande 0101 à l'ECU (NODATA, UNABleTOCONNECT ...)");
                System.err.println("On lance la séquence d'initilisation, et le laisse passer (en croisant les doigts que ça fonctionne)");
                // There is one init attempt and one retry. After that the method returns false and
                // the user must start again.
                runInitSequenceCmd(bluetoothSocket); // lance la séquence d'initialisation du dongle
                // après la séquence d'initialisation on revérifie si le protocole marche
                String checkConnectionResult2 = runATCommand(bluetoothSocket, "0101"); // on demande au dongle de vérifier si tout s'est bien passé
                System.out.println("result2=" + checkConnectionResult2);
                if (checkConnectionResult2.contains("DATA") ||
                        checkConnectionResult2.contains("UNABLE") ||
                        checkConnectionResult2.contains("SEARCHING") ||
                        checkConnectionResult2.contains("ERROR") ||
                        checkConnectionResult2.contains("BUS") ||
                        checkConnectionResult2.contains("STOP")) {
                    // échec de la connexion erreur (UnableToCONNECT...)
                    System.err.println("le Dongle OBD n'arrive toujours pas à envoyer la commande 0101 à l'ECU (NODATA, UNABleTOCONNECT ...)");
                    System.err.println("Soit le contact n'est pas mis, ou bien l'ECU est connecté à une autre BluetoothSocket, et n'est pas prêt à recevoir des commandes, l'utilisateur doit attendre un peu et relancer !");
                    connected = false;
                } else {
                    // OK le dongle arrive à communiquer avec l'ECU car la réponse est bonne
                    connected = true;
                }
            } else {
                // OK le dongle arrive à communiquer avec l'ECU car la réponse est bonne
                connected = true;
            }
        } catch (Exception e) {
            System.err.println("le Dongle OBD n'arrive pas à envoyer la commande 0101 à l'ECU (NODATA, UNABleTOCONNECT ...)");
            System.err.println("Soit le contact n'est pas mis, ou bien l'ECU est connecté à une autre BluetoothSocket, et n'est pas prêt à recevoir des commandes, l'utilisateur doit attendre un peu et relancer !");
            e.printStackTrace();
            // la prise n'arrive pas à communiquer avec l'ECU
            // ou bien le contact n'est pas mis donc il faut attendre que l'utilisateur mette le contact et relance
        }
        return connected;
    }

    // fonction de bluetooth qui renvoie l'ODB device
    private BluetoothDevice getOBDDeviceOrFirstDevice(BluetoothAdapter bluetoothAdapter) {
        // Demande des permissions Bluetooth manquantes ; à partir de la version sdk 31 on abandonne sans elles
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, AllCheckAutoFragment.PERMISSIONS_ALL, 1);
            System.out.println("N'arrive pas à avoir les permissions pour activer le Bluetooth");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                return null;
            }
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices(); // on cherche la liste des dongles appairés

        // Names are matched in lowercase. The first match in set iteration order wins. With no
        // match, whichever device the iterator gives first is returned. With no paired device,
        // null is returned.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // on teste par exemple 'obd' ,'elm', si on trouve un resultat alors c'est bon sinon on prend le premier
                String deviceName = device.getName();
                if (deviceName != null) {
                    deviceName = deviceName.toLowerCase();
                }
                if (deviceName != null && (deviceName.contains("obd") || deviceName.contains("elm") || deviceName.contains("vlink") || deviceName.contains("car"))) {
                    return device;
                }
            }
            return pairedDevices.iterator().next();
        }
        return null;
    }

    private void runInitSequenceCmd(BluetoothSocket bluetoothSocket) {
        // Exceptions are swallowed so that connectDongletoECU still runs its second 0101 check.
        try {

            // Lancer la séquence de commandes d'initialisation
            runATCommand(bluetoothSocket, "ATD"); // valeur par défaut restaurée
            // The reset comes before the settings because ATZ would undo them. After it, echo,
            // linefeeds, spaces and headers are turned off, and ATSP0 lets the dongle pick the
            // protocol.
            runATCommand(bluetoothSocket, "ATZ");
            runATCommand(bluetoothSocket, "ATE0");
            runATCommand(bluetoothSocket, "ATL0");
            runATCommand(bluetoothSocket, "ATS0");
            runATCommand(bluetoothSocket, "ATH0");
            runATCommand(bluetoothSocket, "ATSP0");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String runATCommand(BluetoothSocket bluetoothSocket, String name) throws Exception {
        try {
            InputStream inputStream = bluetoothSocket.getInputStream();
            OutputStream outputStream = bluetoothSocket.getOutputStream();
            // Stale bytes are drained first so that the reply read next belongs to this command.
            clearInputStreamBuffer(inputStream);
            sendCommand(name, outputStream); // envoyer la commande au dongle et attendre 500 ms que l'ECU réponde
            String result = readResult(inputStream); // récupérer la réponse dans le buffer
            System.out.println("PID = " + name + "   RESULTAT = " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    // vide les données en attente dans le flux d'entrée
    private void clearInputStreamBuffer(InputStream in) throws Exception {
        // available() counts only bytes already received. Bytes still in flight after this loop
        // become part of the next reply.
        while (in.available() > 0) {
            byte[] packetBytes = new byte[1024]; // buffer de 1024 octets
            int len = in.read(packetBytes, 0, packetBytes.length - 1); // lecture du buffer
            packetBytes[len] = 0;
        }
    }

    private void sendCommand(String command, OutputStream out) throws Exception {
        // Write to device
        out.write((command + " \r").getBytes());
        out.flush();
        // This is a fixed pause. A slower reply is still read, because readResult blocks until
        // '>'.
        Thread.sleep(500);
    }

    private String readResult(InputStream in) throws IOException {
        String rawData = "";

        try {
            byte b;
            StringBuilder res = new StringBuilder();
            // Reads one byte at a time until the '>' prompt or end of stream. It blocks while the
            // dongle sends nothing.
            while ((b = (byte) in.read()) > -1) {
                char c = (char) b;
                if (c == '>') { // read until '>' arrives
                    break;
                }
                res.append(c);
            }
            rawData = res.toString();
            // The SEARCHING text is removed before the error checks in connectDongletoECU see the
            // reply.
            rawData = removeAll(SEARCHING_PATTERN, rawData);
            // After a connecting notice, the next block up to the next '>' is read and returned in
            // its place, so it is not taken as the next command's reply.
            if (rawData.contains("CONNECTING") || rawData.contains("CTED")) {
                rawData = readResult(in);
            }
            // For example, "41 00 BE 3F" becomes "4100BE3F".
            rawData = removeAll(WHITESPACE_PATTERN, rawData); // Remove all whitespace
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read, such as a dropped dongle, reaches the caller instead of an empty reply.
            throw e;
        }

        return rawData;
    }

    private String removeAll(Pattern pattern, String input) { // fonction qui supprime toutes les occurrences du motif
        return pattern.matcher(input).replaceAll("");
    }

}
