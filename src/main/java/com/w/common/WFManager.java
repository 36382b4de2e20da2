/*
 * Wraps the system WifiManager taken from the application context. Connect first validates the
 * password with checkConnect and builds a WifiConfiguration for the encryption. It then replaces
 * any saved network of the same SSID, found through find, and adds, enables and reconnects.
 * updateConfig and disconnectWifi work on the same saved list. Saved SSIDs are always compared in
 * their double-quoted form.
 */
package com.w.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The Wi-Fi card: its state, scans, the current connection, and joining a network by SSID,
 * password and encryption ("WEP", "WPA" or "" for an open network).
 */
public class WFManager {

	private WifiManager wifiManager;

	public WFManager(Context ctx) {
		wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public int checkNetCardState() {
		return wifiManager.getWifiState();
	}

	public void openNetCard() {
		wifiManager.setWifiEnabled(true);
	}

	public void closeNetCard() {
		wifiManager.setWifiEnabled(false);
	}

	public WifiInfo getCurrWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public List<ScanResult> getScanResult() {
		return wifiManager.getScanResults();
	}

	public List<ScanResult> getScanResultList() {
		return wifiManager.getScanResults();
	}

	public void mScan() {
		wifiManager.startScan();
	}

	/**
	 * Whether the password can open a network of this encryption: none for an open one, 5 or 13
	 * characters (10 or 26 hex digits) for WEP, 8 to 63 for WPA.
	 */
	public boolean checkConnect(String ssid, String password, String encrypt) {
		// An empty or null SSID is refused before the encryption is looked at.
		if (ssid == null || ssid.length() == 0) {
			return false;
		}
		int n = password == null ? 0 : password.length();
		if ("WEP".equals(encrypt)) {
			return n == 5 || n == 13 || n == 10 || n == 26;
		}
		// Only the exact names "WEP" and empty are special; any other encryption name, e.g.
		// "WPA2", is held to the WPA range, so 7 characters fail and 8 pass.
		if (encrypt == null || encrypt.length() == 0) {
			return true;
		}
		return n >= 8 && n <= 63;
	}

	/**
	 * Adds the network and asks the card to join it. False when the card refuses it at once; the
	 * outcome of joining arrives later as a network state broadcast.
	 */
	public boolean Connect(String ssid, String password, String encrypt) {
		if (!checkConnect(ssid, password, encrypt)) {
			return false;
		}
		WifiConfiguration config = new WifiConfiguration();
		// The platform expects the SSID and text keys in double quotes; find builds the same
		// quoted form to compare.
		config.SSID = "\"" + ssid + "\"";
		if ("WEP".equals(encrypt)) {
			config.wepKeys[0] = "\"" + password + "\"";
			// Key slot 0 is the one filled above, so it is the one used to transmit.
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (encrypt == null || encrypt.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		// Removing the earlier entry keeps one saved entry per SSID, so a new password replaces
		// the old one.
		WifiConfiguration old = find(ssid);
		if (old != null) {
			wifiManager.removeNetwork(old.networkId);
		}
		int netId = wifiManager.addNetwork(config);
		// addNetwork gives -1 when the card rejects the configuration.
		if (netId == -1) {
			return false;
		}
		// enableNetwork with true disables the other saved networks so the card tries this one;
		// reconnect runs only when enabling succeeded, by short-circuit.
		return wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
	}

	/**
	 * Leaves the current network and forgets it, so a shared password is not kept.
	 */
	public void disconnectWifi() {
		// The id comes from the current connection, so this forgets whichever network is joined
		// now, not one chosen by SSID.
		int netId = wifiManager.getConnectionInfo().getNetworkId();
		wifiManager.disableNetwork(netId);
		wifiManager.removeNetwork(netId);
		wifiManager.disconnect();
	}

	/**
	 * Puts the joined network first among the saved ones.
	 */
	public void updateConfig(String ssid) {
		WifiConfiguration config = find(ssid);
		if (config == null) {
			return;
		}
		// The new priority sits above every saved one; e.g. saved priorities 3 and 7 give this
		// network 8, and with none above 0 it gets 1.
		int top = 0;
		for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) {
			top = Math.max(top, c.priority);
		}
		config.priority = top + 1;
		wifiManager.updateNetwork(config);
	}

	/**
	 * Null when no saved network has this SSID or the platform gives no list.
	 */
	private WifiConfiguration find(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				if (("\"" + ssid + "\"").equals(c.SSID)) {
					return c;
				}
			}
		}
		return null;
	}
}
