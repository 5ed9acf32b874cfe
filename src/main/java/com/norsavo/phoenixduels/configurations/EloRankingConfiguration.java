/*
 * Elo rating settings (K-factor, rating bounds, starting rating and a tolerance), each bound by
 * @ConfigField with a class default and copied through clone.
 */
package com.norsavo.phoenixduels.configurations;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Setter
public class EloRankingConfiguration extends ConfigurationFile {

    @ConfigField
    private int kFactor = 32;
    @ConfigField
    private int minRating = 0;
    @ConfigField
    private int maxRating = 3500;
    @ConfigField
    private int defaultRating = 500;
    @ConfigField
    private int tolerance = 200;

    /**
     * Copies through Lombok's all-args constructor, which takes fields in declaration order; since
     * all five are int, reordering the fields would swap values without a compile error.
     */
    @Override
    public Configuration clone() {
        return new EloRankingConfiguration(kFactor, minRating, maxRating, defaultRating, tolerance);
    }
    
}
