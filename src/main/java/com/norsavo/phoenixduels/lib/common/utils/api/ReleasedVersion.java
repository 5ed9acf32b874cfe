package com.norsavo.phoenixduels.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

/** One published build of a product, as the API lists it. */
@Getter
public class ReleasedVersion {
    /** The release tag, e.g. "v1.4.2". */
    private final String tag;
    private final int buildNumber;
    /** The release time as the API wrote it (ISO-8601), or null. */
    private final String releasedAt;
    /** The changelog entries, e.g. "feat: ..." or "fix(queue): ..."; never null. */
    private final List<String> changelog;

    public ReleasedVersion(String tag, int buildNumber, String releasedAt, List<String> changelog) {
        this.tag = tag;
        this.buildNumber = buildNumber;
        this.releasedAt = releasedAt;
        this.changelog = changelog == null ? Collections.emptyList() : Collections.unmodifiableList(changelog);
    }

    /** The tag as a version, or null without a tag. */
    public ProductVersion getVersion() {
        return tag == null || tag.isBlank() ? null : new ProductVersion(tag);
    }

    /** The release time, or null when missing or not ISO-8601. */
    public Instant getReleaseInstant() {
        if (releasedAt == null) return null;
        try {
            return OffsetDateTime.parse(releasedAt).toInstant();
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    /** Reads {@code {"tag", "build", "released_at", "changelog": [...]}}. */
    static ReleasedVersion fromJson(JsonObject json) {
        List<String> changelog = new ArrayList<>();
        for (JsonElement entry : NorsaVoAPI.array(json.get("changelog"), "changelog")) {
            if (!entry.isJsonNull()) changelog.add(entry.getAsString());
        }
        JsonElement build = json.get("build");
        return new ReleasedVersion(NorsaVoAPI.string(json, "tag"),
                build == null || build.isJsonNull() ? 0 : build.getAsInt(),
                NorsaVoAPI.string(json, "released_at"), changelog);
    }
}
