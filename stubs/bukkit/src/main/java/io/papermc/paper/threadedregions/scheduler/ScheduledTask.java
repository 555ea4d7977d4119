package io.papermc.paper.threadedregions.scheduler;

/** Stand-in for the Paper API type of this name: only the members the plugin calls. */
public interface ScheduledTask {
    CancelledState cancel();

    ExecutionState getExecutionState();

    enum CancelledState {
        /**
         * Paper has more cancel results; this stub has only this one.
         */
        CANCELLED_BY_CALLER
    }

    enum ExecutionState {
        IDLE, RUNNING, FINISHED, CANCELLED
    }
}
