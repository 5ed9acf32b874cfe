package com.norsavo.phoenixduels.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import lombok.Getter;

/**
 * The server-link endpoints of the vendor's API: a link code that the owner enters on the website
 * to tie this server to their account, the link state, and the server statistics.
 */
public class ServerLinkClient {
    private final String productId;

    public ServerLinkClient(String productId) {
        this.productId = productId;
    }

    /** Asks for a new link code for the server; the motd helps the owner recognise it on the site. */
    public LinkCode requestCode(String serverId, String motd) throws IOException, NorsaVoAPI.ApiResponseException {
        JsonObject body = new JsonObject();
        body.addProperty("product", productId);
        body.addProperty("server", serverId);
        body.addProperty("motd", motd);
        JsonElement answer = NorsaVoAPI.call("POST", NorsaVoAPI.baseUrl() + "/v1/server-links/codes", body, null);
        JsonObject object = answer != null && answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
        return new LinkCode(NorsaVoAPI.string(object, "code"), NorsaVoAPI.string(object, "link_url"),
                NorsaVoAPI.string(object, "expires_at"));
    }

    /** Whether an owner has linked the server. */
    public boolean isLinked(String serverId) throws IOException, NorsaVoAPI.ApiResponseException {
        JsonElement answer = NorsaVoAPI.call("GET", NorsaVoAPI.baseUrl() + "/v1/server-links/"
                + NorsaVoAPI.encode(serverId) + "?product=" + NorsaVoAPI.encode(productId), null, null);
        return answer != null && answer.isJsonObject() && answer.getAsJsonObject().has("linked")
                && answer.getAsJsonObject().get("linked").getAsBoolean();
    }

    /** Sends the server's statistics. */
    public void sendMetrics(String serverId, JsonObject metrics) throws IOException, NorsaVoAPI.ApiResponseException {
        metrics.addProperty("product", productId);
        NorsaVoAPI.call("POST", NorsaVoAPI.baseUrl() + "/v1/server-links/" + NorsaVoAPI.encode(serverId) + "/metrics",
                metrics, null);
    }

    /** A link code, the page where it is entered, and when it expires (ISO-8601 with offset, or null). */
    @Getter
    public static class LinkCode {
        private final String code;
        private final String linkUrl;
        private final String expiresAt;

        public LinkCode(String code, String linkUrl, String expiresAt) {
            this.code = code;
            this.linkUrl = linkUrl;
            this.expiresAt = expiresAt;
        }
    }
}
