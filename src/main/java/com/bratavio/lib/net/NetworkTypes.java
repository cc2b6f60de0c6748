package com.bratavio.lib.net;

/**
 * @brief Network type constants.
 * <p>
 */
public interface NetworkTypes
{
    //The network types.
    String  networkTypeNames[]  =
    {
        "NETWORK_MOBILE",
        "NETWORK_WIFI",
    };
}
