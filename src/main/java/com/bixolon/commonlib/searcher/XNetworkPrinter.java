/*
 * Decodes a printer's reply to a UDP discovery broadcast into its network settings, choosing a
 * Wi-Fi or Ethernet byte layout by search type. Both layouts read, at advancing offsets, a fixed
 * header string, a 6-byte MAC, the IPv4 address, mask and gateway, a two-byte port, a DHCP flag
 * and a two-byte inactivity time. The Wi-Fi layout adds an HTTPS flag and a 64-byte system name,
 * and the Ethernet layout an optional HTTPS byte. parser() records success in isValid, which
 * toString() consults.
 */
package com.bixolon.commonlib.searcher;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.log.LogService;

import java.util.Locale;

public class XNetworkPrinter {

    private final String            TAG = "XNetworkPrinter";

    /**
     * Set only by parser(). A failed parse can leave other fields filled from bytes read before
     * the failure, so this flag, not the getters, says whether the object is usable.
     */
    private boolean                 isValid;
    /**
     * 0 after a Wi-Fi parse and 1 after an Ethernet parse; toString() treats any value other than
     * 0 as Ethernet.
     */
    private int                     type;
    private String                  responseCmd;
    private String                  macAddress;
    private String                  ipAddress;
    private String                  subnetMask;
    private String                  gateway;
    private int                     printerPort;
    private boolean                 isDhcp;
    private int                     inactivityTime;
    private boolean                 isHttpsEnabled;
    private String                  systemName;

    public int getType() {
        return type;
    }

    public String getResponseCmd() {
        return responseCmd;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public int getPrinterPort() {
        return printerPort;
    }

    public boolean isDhcp() {
        return isDhcp;
    }

    public int getInactivityTime() {
        return inactivityTime;
    }

    public boolean isHttpsEnabled() {
        return isHttpsEnabled;
    }

    public String getSystemName() {
        return systemName;
    }

    public XNetworkPrinter() {

    }

    /**
     * Any searchType other than 2 or 3 leaves isValid false and reads nothing.
     */
    public boolean parser(byte [] buffer, int searchType) {
        isValid = false;

        // searchType 2: Wi-Fi response, 3: Ethernet response
        if (searchType == 2) {
            isValid = parserWiFi(buffer);
        } else if (searchType == 3) {
            isValid = parserEthernet(buffer);
        }

        return isValid;
    }

    private boolean parserWiFi(byte [] buffer) {
        // 111 is the end of the last field read: 18 command, 6 MAC, 3×4 address, 2 port, 3
        // skipped, 1 DHCP, 2 inactivity, 1 HTTPS, 2 skipped and 64 name bytes.
        if (buffer == null || buffer.length < 111) {
            return false;
        }

        int len = buffer.length;
        int index = 0;

        try {
            responseCmd = new String(BXLHelper.Copy(buffer, len,  index, 18));
            // The reply must start with this exact 18-character marker; anything else is rejected
            // before any other field is read.
            if (!responseCmd.equals("__[I_F]__[REG_RSP]")) {
                LogService.LogE(2, TAG, "Invalid response command : " + responseCmd);
                return false;
            }
            index += 18;

            byte [] data = BXLHelper.Copy(buffer, len, index, 6);
            // %02X applied to a byte prints its unsigned value, so a byte of -16 shows as "F0" and
            // every octet has two digits.
            macAddress = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
                    data[0], data[1], data[2], data[3], data[4], data[5]);
            index += 6;

            data = BXLHelper.Copy(buffer, len, index, 4);
            ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    BXLHelper.byteToUint(data[0]),
                    BXLHelper.byteToUint(data[1]),
                    BXLHelper.byteToUint(data[2]),
                    BXLHelper.byteToUint(data[3]));
            index += 4;

            data = BXLHelper.Copy(buffer, len, index, 4);
            subnetMask = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    BXLHelper.byteToUint(data[0]),
                    BXLHelper.byteToUint(data[1]),
                    BXLHelper.byteToUint(data[2]),
                    BXLHelper.byteToUint(data[3]));
            index += 4;

            data = BXLHelper.Copy(buffer, len, index, 4);
            gateway = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    BXLHelper.byteToUint(data[0]),
                    BXLHelper.byteToUint(data[1]),
                    BXLHelper.byteToUint(data[2]),
                    BXLHelper.byteToUint(data[3]));
            index += 4;

            data = BXLHelper.Copy(buffer, len, index, 2);
            // Read big-endian, with the first byte as the high byte: 0x1F then 0x90 gives 0x1F90 =
            // 8080.
            printerPort = (BXLHelper.byteToUint(data[0]) << 8 | BXLHelper.byteToUint(data[1]));

            // These three bytes (offsets 38 to 40) are skipped unread, which places the DHCP flag
            // at offset 41.
            index += 2;
            index += 1;
            index += 2;

            // Only the value 1 counts as true; any other byte, including 2, reads as false.
            isDhcp = (buffer[index] == 1);
            index += 1;

            data = BXLHelper.Copy(buffer, len, index, 2);
            inactivityTime = (BXLHelper.byteToUint(data[0]) << 8 | BXLHelper.byteToUint(data[1]));
            index += 2;

            isHttpsEnabled = (buffer[index] == 1);
            index += 1;

            // Two more bytes are skipped, so the system name starts at offset 47 and ends at
            // offset 110.
            index += 2;

            data = BXLHelper.Copy(buffer, len, index, 64);
            systemName = new String(data);
            // Removes every NUL character, not only trailing padding, so NULs inside the name also
            // disappear.
            systemName = systemName.replaceAll("\0", "");

            type = 0;
            return true;
        } catch (Exception e) {
            LogService.LogE(2, TAG, "XNetworkPrinter.parserWiFi : " + e.toString());
        }

        return false;
    }

    private boolean parserEthernet(byte [] buffer) {
        // 30 bytes cover every required field: 4 command, 6 MAC, 3×4 address, 2 port, 3 skipped, 1
        // DHCP and 2 inactivity.
        if (buffer == null || buffer.length < 30) {
            return false;
        }

        int len = buffer.length;
        int index = 0;

        try {
            responseCmd = new String(BXLHelper.Copy(buffer, len,  index, 4));
            if (!responseCmd.equals("IMIN")) {
                LogService.LogE(2, TAG, "Invalid response command : " + responseCmd);
                return false;
            }
            index += 4;

            byte [] data = BXLHelper.Copy(buffer, len, index, 6);
            macAddress = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
                    data[0], data[1], data[2], data[3], data[4], data[5]);
            index += 6;

            data = BXLHelper.Copy(buffer, len, index, 4);
            ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    BXLHelper.byteToUint(data[0]),
                    BXLHelper.byteToUint(data[1]),
                    BXLHelper.byteToUint(data[2]),
                    BXLHelper.byteToUint(data[3]));
            index += 4;

            data = BXLHelper.Copy(buffer, len, index, 4);
            subnetMask = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    BXLHelper.byteToUint(data[0]),
                    BXLHelper.byteToUint(data[1]),
                    BXLHelper.byteToUint(data[2]),
                    BXLHelper.byteToUint(data[3]));
            index += 4;

            data = BXLHelper.Copy(buffer, len, index, 4);
            gateway = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    BXLHelper.byteToUint(data[0]),
                    BXLHelper.byteToUint(data[1]),
                    BXLHelper.byteToUint(data[2]),
                    BXLHelper.byteToUint(data[3]));
            index += 4;

            data = BXLHelper.Copy(buffer, len, index, 2);
            printerPort = BXLHelper.byteToUint(data[0]) << 8 | BXLHelper.byteToUint(data[1]);

            // Offsets 24 to 26 are skipped, which puts the DHCP flag at 27 and the inactivity time
            // at 28 and 29.
            index += 2;
            index += 1;
            index += 2;

            isDhcp = buffer[index] == 1;
            index += 1;

            data = BXLHelper.Copy(buffer, len, index, 2);
            inactivityTime = BXLHelper.byteToUint(data[0]) << 8 | BXLHelper.byteToUint(data[1]);

            index += 2;
            // The HTTPS flag at offset 30 is optional. A 30-byte reply still parses and leaves
            // isHttpsEnabled at its previous value, which is false for a new object.
            if (index < buffer.length) {
                isHttpsEnabled = buffer[index] == 1;
            }

            type = 1;
            return true;
        } catch (Exception e) {
            LogService.LogE(2, TAG, "XNetworkPrinter.parserEthernet : " + e.toString());
        }

        return false;
    }

    @Override
    public String toString() {
        String info = "";

        if (!isValid) {
            info = "Invalid network printer";
        } else {
            // Shows only the interface, MAC, IP and port; the other decoded fields are not
            // printed.
            info += "Printer I/F : " + (((type == 0) ? "Wi-Fi" : "Ethernet") + "\n");
            info += "Printer MAC Address : " + macAddress + "\n";
            info += "---> IP : " + ipAddress + " / Port : " + printerPort;
        }

        return info;
    }
}
