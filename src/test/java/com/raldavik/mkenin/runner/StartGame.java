// The start example (run on its own: mvn test -Dtest=StartGame -Dscript=FILE): the game in its host, replaying an optional input script of lines "frames N", "tap X Y" (screen pixels) and "back".
package com.raldavik.mkenin.runner;

import game.level.BaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class StartGame {

	/**
	 * With no script property only the start is printed. Otherwise each line loses its # comment
	 * and surrounding blank space, empty lines are skipped, and an unknown first word stops the
	 * run with an exception.
	 */
	@Test
	public void start() throws IOException {
		GameHost host = new GameHost();
		print("start", host);
		String script = System.getProperty("script");
		if ( script == null ) return;
		for ( String line : Files.readAllLines(Paths.get(script)) ) {
			String step = line.replaceFirst("#.*", "").trim();
			String[] word = step.split("\\s+");
			if ( step.isEmpty() ) continue;
			if ( word[0].equals("frames") ) host.frames(Integer.parseInt(word[1]));
			else if ( word[0].equals("tap") ) host.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			else if ( word[0].equals("back") ) host.back();
			else throw new IllegalArgumentException("unknown step: " + line);
			print(step, host);
			// Stops as soon as a step has finished the activity; the remaining lines are not run.
			if ( host.launcher.isFinishing() ) {
				System.out.println("the activity finished");
				return;
			}
		}
	}

	/**
	 * Prints the step and the top screen's class name, or "no screen", then each log line
	 * collected since the last print, indented.
	 */
	private static void print(String step, GameHost host) {
		BaseScreen top = host.top();
		System.out.println("> " + step + ": " + (top == null ? "no screen" : top.getClass().getSimpleName()));
		for ( String line : host.newLogs() ) {
			System.out.println("    " + line);
		}
	}
}
