/** Stand-in for Minecraft's FoodData: a player's food level (settable, as hunger or a command sets it) and saturation, raised by eating (no exhaustion or starving). */
package net.minecraft.world.food;

public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5.0F;

	public int getFoodLevel() {
		return this.foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	/** Adds the food's nutrition (up to 20) and saturation (up to the new food level). */
	public void eat(FoodProperties food) {
		this.foodLevel = Math.min(20, this.foodLevel + food.nutrition());
		this.saturationLevel = Math.min(this.saturationLevel + food.saturation(), this.foodLevel);
	}
}
