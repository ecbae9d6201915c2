package app.engine.input;

import game.level.BaseScreen;
import game.level.LevelBuilder;
import game.level.LevelSelectScreen;
import game.level.LogoScreen;
import game.level.MenuScreen;
import game.level.SpaceShopScreen;

import com.raldavik.mkenin.runner.RunnerScreen;

import com.badlogic.gdx.Gdx;

import java.util.Stack;

/**
 * Screens are kept on a stack and only the top one receives resize, render, update and pause
 * calls.
 */
public class ScreenManager
{
	public enum ScreenType
	{
		LOGO,
		MENU,
		LEVELS,
		PLAY,
		SHOP
	}
		
	private final RunnerScreen game;
	// a stack is use to manage visibility and rendering changing screens
	private final Stack screens;
		
	public ScreenManager(RunnerScreen game)
	{
		this.game = game;
			
		// create the stack
		screens = new Stack();
		
		// Pushing the logo here means the stack is never empty right after construction.
		pushScreen(ScreenType.LOGO);
	}
		
	public RunnerScreen getGame()
	{
		return game;
	}
		
	/** create the correct screen for type and return it */
	private BaseScreen createScreen(ScreenType type)
	{
		BaseScreen screen = null;
		if(type == ScreenType.PLAY)screen=new LevelBuilder(this);
		if(type == ScreenType.LOGO) screen = new LogoScreen(this);
		if(type == ScreenType.MENU) screen = new MenuScreen(this);
		if(type == ScreenType.LEVELS) screen = new LevelSelectScreen(this);
		if(type == ScreenType.SHOP) screen = new SpaceShopScreen(this);

		if (screen != null)
			screen.create();
			
		return screen;
	}
		
	
	public void resizeCurrent(int width,int height)
	{
		if(!screens.empty())
		{
			BaseScreen screen = (BaseScreen)screens.peek();
			screen.resize(width, height);
		}
	}
	
	public void renderCurrent()
	{
		try {
			if (!screens.empty())
			{
				// get the current screen and tell it to render itself
				BaseScreen screen = (BaseScreen) screens.peek();
				screen.render();
			}
		}catch (Exception e){
			game.reportError(e);
			Gdx.app.exit();
		}
	}
	public void updateCurrent(float time)
	{
		try {
			if (!screens.empty())
			{
				// get the current screen and tell it to update itself
				BaseScreen screen = (BaseScreen) screens.peek();
				screen.update(time);
			}
		}catch (Exception e){
			game.reportError(e);
			Gdx.app.exit();
		}
	}
	
	public void pauseCurrent()
	{
		if(!screens.empty())
			((BaseScreen)screens.peek()).pause();
	}
		
	public void pushScreen(ScreenType type)
	{
		try {
			// If creation throws, nothing is pushed and the stack stays as it was.
			BaseScreen screen = createScreen(type);
			screens.push(screen);
		}catch (Exception e){
			game.reportError(e);
			Gdx.app.exit();
		}
	}
		
	/**
	 * Pop comes first so the new screen takes the top's place; on an empty stack this only pushes.
	 */
	public void replaceScreen(ScreenType type){
		popScreen();
		pushScreen(type);
	}
	
	public void popScreen()
	{
	// make sure we're not trying to dispose of a screen on an empty stack
		if(screens == null || screens.empty())
			return;
	// screens on the stack have to be pushed before they can be popped
	// destroy the current screen
		BaseScreen screen = (BaseScreen) screens.pop();
		screen.dispose();

	// get the previous screen
		if(!screens.empty())
			((BaseScreen) screens.peek()).resume();
	}
}
