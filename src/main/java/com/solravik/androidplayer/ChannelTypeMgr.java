/*
 * Reads the JSON asset msld/config/customConfig.json into a single shared instance and exposes the
 * chosen ChannelType and the isYYB flag. Init resets the state and loads the text through getJson.
 * It then maps loginType onto a channel and reads isYYB only for LD_QINGTIANZHU. Until Init has
 * run, getChannelType returns null and isYYB returns false.
 */
package com.solravik.androidplayer;

import android.app.Activity;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChannelTypeMgr {
    protected ChannelType channelType;
    private boolean isYYB;

    public ChannelType getChannelType(){
        return channelType;
    }

    private static final ChannelTypeMgr ourInstance = new ChannelTypeMgr();

    public static ChannelTypeMgr getInstance() {
        return ourInstance;
    }

    private ChannelTypeMgr() {
    }

    public boolean isYYB() {
        return isYYB;
    }

    private JSONObject jsonObject;
    /**
     * Each call resets jsonObject, isYYB and channelType before reading, so a repeated Init keeps
     * no values from the previous one.
     */
    public void Init(Activity activity){
        jsonObject = null;
        String json = getJson("msld/config/customConfig.json",activity);
        isYYB = false;

        channelType = ChannelType.LD_JUHE;//兼容（客户端里没有这个文件

        // getJson returns an empty string for a missing or unreadable asset, and an empty file
        // also gives one, so the LD_JUHE default stands.
        if(json.isEmpty())
            return;

        jsonObject = JSON.parseObject(json);
        try // Json解析,逐个尝试
        {
            if (jsonObject.containsKey("loginType")){
                // The cast needs an Integer; any other value type throws and is swallowed below. A
                // value such as 3 matches no case, so LD_JUHE is kept.
                int loginType = (int)jsonObject.get("loginType");
                switch (loginType) {
                    case 1:
                        channelType = ChannelType.LD_JUHE;
                        break;
                    case 2:
                        channelType = ChannelType.LD_QINGTIANZHU;
                        break;
                }
            }
        } catch (Exception ex) {

        }

        // With loginType 2 and isYYB 1, both fields are set; isYYB 1 alongside loginType 1 is
        // ignored.
        if(channelType==ChannelType.LD_QINGTIANZHU){
            try // Json解析,逐个尝试
            {
                if (jsonObject.containsKey("isYYB")){
                    int yybFlag =(int)jsonObject.get("isYYB");
                    if(yybFlag == 1){
                        isYYB = true;
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Lines are joined without their line breaks, which JSON parsing tolerates.
     */
    private String getJson(String fileName, Activity activity) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = activity.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return stringBuilder.toString();
    }
}
