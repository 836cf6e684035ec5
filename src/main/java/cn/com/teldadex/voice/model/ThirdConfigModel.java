/*
 * Serializable model holding a CustomBeam whose single description field is filled by Gson from a
 * JSON member.
 */
package cn.com.teldadex.voice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThirdConfigModel implements Serializable {

    private CustomBeam thirdConfigInfo;

    public CustomBeam getThirdConfigInfo() {
        return thirdConfigInfo;
    }

    public static class CustomBeam implements Serializable {
        /**
         * Gson reads this field from the JSON key "1", not from "description".
         */
        @SerializedName("1")
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
