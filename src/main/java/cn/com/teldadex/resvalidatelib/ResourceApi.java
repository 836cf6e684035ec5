/*
 * Builds request URLs for the resource service and hands each one to HttpDataLoader.load along
 * with the caller's callback. decrypt, validateAlbum and validateResource fill placeholders in
 * fixed URL templates. encrypt and encryptAlbum instead collect their parameters in a TreeMap and
 * join them into a sorted query string. They sign that string with ResHashSigner and send it after
 * the signature. Every method returns at once, and the result arrives on the main thread through
 * the callback.
 */
package cn.com.teldadex.resvalidatelib;

import android.text.TextUtils;

import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ResDecryptResultModel;
import cn.com.teldadex.resvalidatelib.model.ResEncryptResultModel;
import cn.com.teldadex.resvalidatelib.model.ValidModel;

import com.magook.apputils.resHash.ResHashSigner;

import java.util.Map;
import java.util.TreeMap;

public class ResourceApi {

    /**
     * The server url is given without its trailing slash, so each url has a single slash before
     * "resource".
     */
    private  static  String decryptUrlFormat = "{serverurl}/resource/encrypt?sign={sign}".replace("{serverurl}","https://api.resource-service.example");
    private  static  String shareDecryptUrlFormat = "{serverurl}/resource/decrypt?shareToken={shareToken}".replace("{serverurl}","https://api.resource-service.example");
    private static String validateResourceUrlFormat = "{serverurl}/resource/validate?instanceId={instanceId}&resourceType={resourceType}&resourceId={resourceId}&issueId={issueId}&articleId={articleId}".replace("{serverurl}","https://api.resource-service.example");
    private static String validateAlbumUrlFormat = "{serverurl}/resource/validate?instanceId={instanceId}&albumType={albumType}&albumId={albumId}".replace("{serverurl}","https://api.resource-service.example");

    /**
     * The token is substituted without URL encoding. A null shareToken makes String.replace throw
     * NullPointerException in the caller before any request.
     */
    public static void decrypt(String shareToken,IDataBack<ResDecryptResultModel> callback){
        String url = shareDecryptUrlFormat.replace("{shareToken}",shareToken);
        HttpDataLoader.getInstance().load(url,callback);
    }

    public static void encrypt(String instanceId,String deviceId,int resourceId, int issueId, int resourceType,int readerType, int type, IDataBack<ResEncryptResultModel> callback){
        // Seconds, not milliseconds, e.g. 12345678 ms gives 12345. It is part of the signed
        // string.
        long timestamp = System.currentTimeMillis()/1000;
        // TreeMap keeps keys in natural String order, so the signed string is stable, e.g.
        // "deviceId=..&instanceId=..&issueId=3&pageInfo=0&readerType=1&resourceId=7&resourceType=2&timestamp=..&type=0".
        Map<String,Object> params = new TreeMap<>();
        params.put("instanceId",instanceId);
        params.put("resourceType",resourceType);
        params.put("resourceId",resourceId);
        params.put("issueId",issueId);
        params.put("readerType",readerType);
        params.put("pageInfo",0);
        // A null or empty deviceId leaves the key out of both the signed string and the URL.
        if(!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        params.put("timestamp",timestamp);
        params.put("type",type);

        // query string with keys in sorted order; it is signed and appended to the url
        StringBuilder stringBuilder = new StringBuilder();
        // index marks the first entry so that no leading "&" is written.
        int index = 0;
        for (Map.Entry<String,Object> entry :params.entrySet()){
            if(index != 0){
                stringBuilder.append("&");
            }
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            // Values are written through toString without URL encoding, so a null instanceId
            // appears as the text "null".
            stringBuilder.append(entry.getValue());
            index++;
        }
        String param = stringBuilder.toString();
        String hashSignature = ResHashSigner.sign(param);
        // The same string that was signed follows the sign parameter, e.g.
        // ".../resource/encrypt?sign=S&deviceId=d&instanceId=i&...". Any change to how param is
        // built changes both the signature and the query together.
        String url = String.format("%s&%s",decryptUrlFormat.replace("{sign}", hashSignature),param);

        HttpDataLoader.getInstance().load(url,callback);
    }

    /**
     * Uses the same signing flow and the same encrypt endpoint as encrypt, with album keys. Those
     * keys sort as album_id, album_type, audio_id, deviceId, instanceId, timestamp, type.
     */
    public static void encryptAlbum(String instanceId,String deviceId,int albumType, int albumId, int audioId, int type, IDataBack<ResEncryptResultModel> callback){
        long timestamp = System.currentTimeMillis()/1000;
        Map<String,Object> params = new TreeMap<>();
        params.put("instanceId",instanceId);
        params.put("album_type",albumType);
        params.put("album_id",albumId);
        // An audioId of 0 leaves audio_id out entirely.
        if(audioId != 0) {
            params.put("audio_id", audioId);
        }
        if(!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        params.put("timestamp",timestamp);
        params.put("type",type);

        StringBuilder stringBuilder = new StringBuilder();
        int index = 0;
        for (Map.Entry<String,Object> entry :params.entrySet()){
            if(index != 0){
                stringBuilder.append("&");
            }
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            index++;
        }
        String param = stringBuilder.toString();
        String hashSignature = ResHashSigner.sign(param);
        String url = String.format("%s&%s",decryptUrlFormat.replace("{sign}", hashSignature),param);

        HttpDataLoader.getInstance().load(url,callback);
    }

    /**
     * Arguments are substituted as given, without encoding. Any null argument throws
     * NullPointerException from String.replace before the request is made.
     */
    public static void validateAlbum(String instanceId,String albumType,String albumId,IDataBack<ValidModel> callback){
        String url = validateAlbumUrlFormat.replace("{instanceId}",instanceId)
                .replace("{albumType}",albumType)
                .replace("{albumId}",albumId);
        HttpDataLoader.getInstance().load(url,callback);
    }

    /**
     * All ids arrive as strings and are substituted unencoded. As in validateAlbum, a null
     * argument throws in the caller.
     */
    public static void validateResource(String instanceId,String resourceType,String resourceId, String issueId, String articleId, IDataBack<ValidModel> callback){
        String url = validateResourceUrlFormat.replace("{instanceId}",instanceId)
                .replace("{resourceType}",resourceType)
                .replace("{resourceId}",resourceId)
                .replace("{issueId}",issueId)
                .replace("{articleId}",articleId);
        HttpDataLoader.getInstance().load(url,callback);
    }

    /**
     * Only static methods are offered, so no instance is made.
     */
    private ResourceApi(){

    }
}
