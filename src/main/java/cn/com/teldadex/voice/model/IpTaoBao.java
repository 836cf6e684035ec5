/*
 * Declares no fields, so an instance carries no data from the answer.
 */
package cn.com.teldadex.voice.model;

/**
 * The answer of the IP look-up service.
 */
public class IpTaoBao {

    public IpTaoBao() {
    }
}
