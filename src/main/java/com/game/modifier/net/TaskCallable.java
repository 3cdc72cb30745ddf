package com.game.modifier.net;

import java.util.concurrent.Callable;

/**
 * Holds the params handed to execute. They are stored before the future is submitted.
 */
abstract class TaskCallable<Params, Result> implements Callable<Result> {
	Params[] args;
}
