/*
 * Receives download progress as an event code and a percentage.
 */
package com.game.modifier.logic.manager;

public interface ProgressListener
{
    void onProgress(int event, int percent);
}
