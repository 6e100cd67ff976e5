// Stand-in for Cobblemon's CommonAbility: a form's regular (non-hidden) ability.
package com.cobblemon.mod.common.api.abilities;

public record CommonAbility(AbilityTemplate template) implements PotentialAbility {
    @Override
    public AbilityTemplate getTemplate() {
        return template;
    }
}
