package com.norsavo.phoenixduels.lib.common.trims;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A player's selected armor trim, stored as the pattern and material registry keys.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class KitArmorTrim {
    private String patternKey;
    private String materialKey;
}
