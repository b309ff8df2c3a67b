/*
 * Registers the flocking scene's defaults: a display-mode list and float sliders, each with a step
 * and a range. Each setting goes into settingsByName for lookup and into settingOrder for listing
 * order.
 */
package net.zalvevex.Flocking;

import net.zalvevex.commonProgram.Settings;

public class Flocking2D_Settings extends Settings {
    @Override
    public void addDefaults() {
        String[] names = {"None", "Profile", "Display Strings"};
        // The default is "None". The scene compares this value against these exact strings, so
        // renaming an option here changes which branch runs.
        Setting display = new Setting("display", names[0], TYPE.STRING, SELECTION.LIST);
        display.setOptions(names);
        // The map key and the order entry both use display.name, so lookup and listing stay in
        // step; a repeated name would replace the map entry but appear twice in settingOrder.
        settingsByName.put(display.name, display);
        settingOrder.add(display.name);

        Setting size = new Setting("size", 200f, TYPE.FLOAT, SELECTION.SCALER);
        size.step = 1.f;
        // With the minimum equal to the maximum, the slider can only hold 200.
        size.setRange(200.f, 200.f);
        settingsByName.put(size.name, size);
        settingOrder.add(size.name);

        Setting group_parting = new Setting("group_parting", 50f, TYPE.FLOAT, SELECTION.SCALER);
        group_parting.step = 1.f;
        group_parting.setRange(1.f, 200.f);
        settingsByName.put(group_parting.name, group_parting);
        settingOrder.add(group_parting.name);

        Setting explode_size = new Setting("explode_size", 50f, TYPE.FLOAT, SELECTION.SCALER);
        explode_size.step = 1.f;
        explode_size.setRange(10.f, 200.f);
        settingsByName.put(explode_size.name, explode_size);
        settingOrder.add(explode_size.name);

        Setting closest_allowed_Dist = new Setting("closest_allowed_dist", 10f, TYPE.FLOAT, SELECTION.SCALER);
        closest_allowed_Dist.step = 1.f;
        closest_allowed_Dist.setRange(1.f, 50.f);
        settingsByName.put(closest_allowed_Dist.name, closest_allowed_Dist);
        settingOrder.add(closest_allowed_Dist.name);

        Setting new_group_dist = new Setting("new_group_dist", 10f, TYPE.FLOAT, SELECTION.SCALER);
        new_group_dist.step = 1.f;
        new_group_dist.setRange(1.f, 50.f);
        settingsByName.put(new_group_dist.name, new_group_dist);
        settingOrder.add(new_group_dist.name);

        // The four rule weights share a 0 to 1 range with a step of 0.02; the default of 0.18 sits
        // nine steps above zero.
        Setting rule1_weight = new Setting("rule1_weight", 0.18f, TYPE.FLOAT, SELECTION.SCALER);
        rule1_weight.step = 0.02f;
        rule1_weight.setRange(0.f, 1.f);
        settingsByName.put(rule1_weight.name, rule1_weight);
        settingOrder.add(rule1_weight.name);

        Setting rule2_weight = new Setting("rule2_weight", 0.05f, TYPE.FLOAT, SELECTION.SCALER);
        rule2_weight.step = 0.02f;
        rule2_weight.setRange(0.f, 1.f);
        settingsByName.put(rule2_weight.name, rule2_weight);
        settingOrder.add(rule2_weight.name);

        Setting rule3_weight = new Setting("rule3_weight", 0.17f, TYPE.FLOAT, SELECTION.SCALER);
        rule3_weight.step = 0.02f;
        rule3_weight.setRange(0.f, 1.f);
        settingsByName.put(rule3_weight.name, rule3_weight);
        settingOrder.add(rule3_weight.name);

        Setting rule4_weight = new Setting("rule4_weight", 0.02f, TYPE.FLOAT, SELECTION.SCALER);
        rule4_weight.step = 0.02f;
        rule4_weight.setRange(0.f, 1.f);
        settingsByName.put(rule4_weight.name, rule4_weight);
        settingOrder.add(rule4_weight.name);
    }
}
