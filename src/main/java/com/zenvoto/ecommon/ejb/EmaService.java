/*
 * Lifecycle contract for a managed service: create, start, stop and destroy, plus pause and
 * resume, with flags reporting each state.
 */
package com.zenvoto.ecommon.ejb;

public interface EmaService {
    public boolean isCreated();
    public boolean isPaused();
    public boolean isStarted();

    public void create() throws Exception;
    public void start() throws Exception;
    public void stop() throws Exception;

    public void destroy() throws Exception;
    public void pause() throws Exception;
    public void resume() throws Exception;
}
