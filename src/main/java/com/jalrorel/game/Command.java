package com.jalrorel.game;

/**
 * A command that the game thread executes for a waiting caller (ApplicationDemo.act).
 */
public interface Command {
	public void execute();

	/**
	 * True once execute has run; getRetValue means nothing before that.
	 */
	public boolean isExecuted();

	public Object getRetValue();
}
