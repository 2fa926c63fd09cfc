/*
 * Keeps app-wide settings in one private SharedPreferences file: a connect mode, the last
 * connected device MAC, a nickname per MAC and a password per MAC. The constructor loads the mode,
 * the MAC and the nickname list into fields once. Getters return those fields, and each setter
 * updates its field and writes it back at once. Passwords are not cached and are read from
 * preferences on each call.
 */
package com.dravaro.light.storage;

import android.content.Context;

import com.dravaro.light.App;
import com.dravaro.light.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppStorage extends BaseStorage {
    protected static AppStorage appStorage;

    protected final String Key_Connect_Mode = "connectMode";
    protected final String Key_Nickname = "nicknameInfoList";
    protected final String Key_Connect_Mac = "lastConnectDeviceMac";
    protected final String Key_Device_Password_Pre = "devicePassword_";

    protected int connectMode=1;
    protected String lastConnectDeviceMac="";
    protected List<NicknameInfo> nicknameInfoList;

    /**
     * sp and editor must be assigned before init runs, because init reads from sp.
     */
    public AppStorage(Context context) {
        sp = context.getSharedPreferences(Config.AppName+"_app",
                Context.MODE_PRIVATE);
        editor = sp.edit();
        init();
    }

    public static AppStorage getInstance() {
        if (appStorage == null) {
            appStorage = new AppStorage(App.getInstance());
        }
        return appStorage;
    }

    /**
     * readObject returns null both for a missing key and for stored data that fails to decode, so
     * either way the list starts empty; connectMode falls back to 1 and the MAC to an empty
     * string.
     */
    protected void init() {
        Object objNI = readObject(Key_Nickname);
        if (objNI != null) {
            nicknameInfoList = (List<NicknameInfo>) objNI;
        } else {
            nicknameInfoList = new ArrayList<NicknameInfo>();
        }

        connectMode = sp.getInt(Key_Connect_Mode,1);
        lastConnectDeviceMac = sp.getString(Key_Connect_Mac,"");
    }

    public int getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
        editor.putInt(Key_Connect_Mode, this.connectMode).commit();
    }

    public String getLastConnectDeviceMac() {
        return lastConnectDeviceMac;
    }

    public void setLastConnectDeviceMac(String lastConnectDeviceMac) {
        this.lastConnectDeviceMac = lastConnectDeviceMac;
        editor.putString(Key_Connect_Mac, this.lastConnectDeviceMac).commit();
    }

    /**
     * Returns the live list, so changes made to it are saved only by a later setNicknameInfoList,
     * changeNickname or clearNickname call.
     */
    public List<NicknameInfo> getNicknameInfoList() {
        return nicknameInfoList;
    }

    public void setNicknameInfoList(List<NicknameInfo> nicknameInfoList) {
        this.nicknameInfoList = nicknameInfoList;
        writeObject(Key_Nickname, nicknameInfoList);
    }

    public String getNickname(String mac){
        for(NicknameInfo nicknameInfo:nicknameInfoList){
            if(nicknameInfo.mac.equals(mac)){
                return nicknameInfo.nickname;
            }
        }
        return "";
    }

    /**
     * Every entry with a matching MAC is renamed, not just the first, and a new entry is appended
     * only when none matched; the whole list is rewritten to storage either way.
     */
    public void changeNickname(String mac, String nickname){
        boolean isChanged = false;
        for(int i=0; i<nicknameInfoList.size(); i++){
            if(nicknameInfoList.get(i).mac.equals(mac)){
                nicknameInfoList.get(i).nickname = nickname;
                isChanged = true;
            }
        }
        if(!isChanged){
            NicknameInfo nicknameInfo = new NicknameInfo();
            nicknameInfo.mac = mac;
            nicknameInfo.nickname = nickname;
            nicknameInfoList.add(nicknameInfo);
        }
        writeObject(Key_Nickname, nicknameInfoList);
    }

    public void clearNickname(){
        nicknameInfoList = new ArrayList<NicknameInfo>();
        writeObject(Key_Nickname, nicknameInfoList);
    }

    /**
     * Passwords live under the key prefix plus the MAC, so MAC AA uses key devicePassword_AA; an
     * empty string comes back when none was saved.
     */
    public String getDevicePassword(String deviceMac){
        return sp.getString(Key_Device_Password_Pre+deviceMac,"");
    }

    public void changeDevicePassword(String deviceMac, String password){
        editor.putString(Key_Device_Password_Pre +deviceMac, password).commit();
    }

    public static class NicknameInfo implements Serializable {
        public String nickname = "";
        public String mac = "";
    }
}
