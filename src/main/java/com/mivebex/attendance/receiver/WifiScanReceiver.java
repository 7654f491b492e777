/*
 * Matches WiFi scan results against cached attendance machine MACs and reports whether one is in
 * range. startScan requests a scan, and the scan-results broadcast then runs getScanResults. That
 * method sets searched and machineKey, passes them to the app's sign state listener, and keeps the
 * five strongest networks in the static mWifiScanList.
 */
package com.mivebex.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.MachineItem;
import com.mivebex.attendance.parser.MachineParser;

import custom.android.util.Config;

import java.util.List;

public class WifiScanReceiver extends BroadcastReceiver{
	private WifiManager mainWifiObj;
	public String machineKey;
	public Boolean searched = false;
	public static List<ScanResult> mWifiScanList;
	
	public WifiScanReceiver () {
		mainWifiObj = (WifiManager) AttendanceApp.getContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	 public void startScan(){
	    	mainWifiObj.startScan();
	    }
	 
	public void getScanResults(){
        if (mainWifiObj != null) {
        	List<ScanResult> wifiScanList = mainWifiObj.getScanResults();
        	MachineParser parser = new MachineParser();
    		parser.setFileName("machinekey");
    		parser.parse(parser.readCache());
    		List<MachineItem> machinelist = parser.getQueryMachineList();
    		// With no cached machines, searched and machineKey keep their values from the previous
    		// scan and are reported again.
    		if(machinelist != null && machinelist.size() > 0){
    			// Each scan starts out of range, so a scan with no networks clears an earlier match.
    			searched = false;
    			machineKey = null;
    			for (MachineItem machineItem : machinelist) {
    				// MACs and BSSIDs are both stripped of '-', ':' and newlines and compared
    				// ignoring case, so AA-BB on a machine matches aa:bb in a scan. Entries that
    				// are empty or the text "null" are skipped.
    				String mac = machineItem.getMachineMac().replace("-", "").replace(":", "").replace("\n", "");
    				if(!TextUtils.isEmpty(mac) && !mac.equals("null")) {
    					for (ScanResult scanResult : wifiScanList) {
    						String sbssid = scanResult.BSSID.replace("-", "").replace(":", "").replace("\n", "");
    						Config.e(mac+"/"+sbssid+"/"+scanResult.SSID+"/"+scanResult.level);
        					if(mac.equalsIgnoreCase(sbssid)){
        					    searched = true;
        						machineKey = machineItem.getMachineMac();
        						Config.e(searched+"-----"+machineKey);
        						break;
        					}else{
        						// A non-matching network clears the result, so only a break on a
        						// match leaves searched true.
        						searched = false;
        						machineKey = null;
        					}
    					}
    				}
    				if(searched)
    				break;
    			}
    		}
    		if(AttendanceApp.getListener() != null)
    		AttendanceApp.getListener().OnSignStateChangeListener(searched, machineKey);
            InsertScanList(wifiScanList);
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			Config.e(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			getScanResults();
		}
	}

	/**
	 * n must not exceed the array length.
	 */
	public void BubbleSort(int a[],int n) //冒泡排序，将数组a中的前n个元素按从小到大排列
    {   
        int x;   
        for(int i=0;i<n-1;i++) //冒泡排序的最大轮数为n-1
        {   
            for(int j=0;j<n-i-1;j++){           //每轮的最大循环是n-i-1
                if(a[j]>a[j+1]){
                	x = a[j];//若前一个数据比后一个数据大则进行交换
                	a[j] = a[j+1];
                	a[j+1] = x;
                }
            }
        }   
    }   


	public void InsertScanList(List<ScanResult> scanlist) {
		if(scanlist == null || scanlist.size() <= 0)
			return;
		
		// Sorts the list in place by signal level, strongest first, with the same swap pattern as
		// BubbleSort.
		for (int i = 0; i < scanlist.size(); i++) {
			for (int j = 0; j < (scanlist.size() - i -1); j++) {
				if(scanlist.get(j).level < scanlist.get(j+1).level){
					ScanResult temp = scanlist.get(j);
					scanlist.set(j,scanlist.get(j+1));
					scanlist.set(j+1,temp);
				}
			}
		}
		// The five-entry result is a subList view of the scan list, and a null or empty scan
		// leaves the previous mWifiScanList in place.
		if(scanlist.size() >= 5)
		mWifiScanList = scanlist.subList(0, 5);
		else
		mWifiScanList = scanlist;
		
	}

	public String getMachineKey() {
		return machineKey;
	}

	public Boolean getSearched() {
		return searched;
	}

}
