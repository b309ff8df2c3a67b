/*
 * Registers the tuning values the flocking scene reads, each with a default, a step and a range,
 * in the order kept by settingOrder.
 */
package net.zalvevex.Flocking;

import net.zalvevex.commonProgram.Settings;

public class FlockingGame_Settings extends Settings
{
	@Override
	public void addDefaults()
	{
		// The display setting chooses among three strings and starts at "None"; the flocking
		// drawFrame doesn't read it.
		String options[] = new String[] { "None", "Profile", "Display Strings" };
		Setting display = new Setting( "display", options[0], TYPE.STRING, SELECTION.LIST );
		display.setOptions( options );
		settingsByName.put( display.name, display );
		settingOrder.add( display.name );

		Setting size = new Setting( "size", 200.0f, TYPE.FLOAT, SELECTION.SCALER );
		size.step = 1.0f;
		// Both bounds are 200, the same as the default, so the range leaves size a single value.
		size.setRange( 200.0f, 200.0f );;
		settingsByName.put( size.name, size );
		settingOrder.add( size.name );

		Setting group_parting = new Setting( "group_parting", 50.0f, TYPE.FLOAT, SELECTION.SCALER );
		group_parting.step = 1.0f;
		group_parting.setRange( 1.0f, 200.0f );;
		settingsByName.put( group_parting.name, group_parting );
		settingOrder.add( group_parting.name );

		// Stored as a float but sent to the shader as an int, so the step of 1 keeps it on whole
		// numbers.
		Setting explode_size = new Setting( "explode_size", 50.0f, TYPE.FLOAT, SELECTION.SCALER );
		explode_size.step = 1.0f;
		explode_size.setRange( 10.0f, 200.0f );;
		settingsByName.put( explode_size.name, explode_size );
		settingOrder.add( explode_size.name );

		// drawFrame looks up each key by its exact string, so a key renamed here must be renamed
		// there too.
		Setting closest_allowed_dist = new Setting( "closest_allowed_dist", 10.0f, TYPE.FLOAT, SELECTION.SCALER );
		closest_allowed_dist.step = 1.0f;
		closest_allowed_dist.setRange( 1.0f, 50.0f );;
		settingsByName.put( closest_allowed_dist.name, closest_allowed_dist );
		settingOrder.add( closest_allowed_dist.name );

		Setting new_group_dist = new Setting( "new_group_dist", 10.0f, TYPE.FLOAT, SELECTION.SCALER );
		new_group_dist.step = 1.0f;
		new_group_dist.setRange( 1.0f, 50.0f );;
		settingsByName.put( new_group_dist.name, new_group_dist );
		settingOrder.add( new_group_dist.name );

		// The four rule weights share a step of 0.02 and a range of 0 to 1; only their defaults
		// differ.
		Setting rule1_weight = new Setting( "rule1_weight", 0.18f, TYPE.FLOAT, SELECTION.SCALER );
		rule1_weight.step = 0.02f;
		rule1_weight.setRange( 0.0f, 1.0f );;
		settingsByName.put( rule1_weight.name, rule1_weight );
		settingOrder.add( rule1_weight.name );

		Setting rule2_weight = new Setting( "rule2_weight", 0.05f, TYPE.FLOAT, SELECTION.SCALER );
		rule2_weight.step = 0.02f;
		rule2_weight.setRange( 0.0f, 1.0f );;
		settingsByName.put( rule2_weight.name, rule2_weight );
		settingOrder.add( rule2_weight.name );

		Setting rule3_weight = new Setting( "rule3_weight", 0.17f, TYPE.FLOAT, SELECTION.SCALER );
		rule3_weight.step = 0.02f;
		rule3_weight.setRange( 0.0f, 1.0f );;
		settingsByName.put( rule3_weight.name, rule3_weight );
		settingOrder.add( rule3_weight.name );

		Setting rule4_weight = new Setting( "rule4_weight", 0.02f, TYPE.FLOAT, SELECTION.SCALER );
		rule4_weight.step = 0.02f;
		rule4_weight.setRange( 0.0f, 1.0f );;
		settingsByName.put( rule4_weight.name, rule4_weight );
		settingOrder.add( rule4_weight.name );
	}
}
