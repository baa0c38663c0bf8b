package com.fenmeria.modules.utils.system;

class ThreadUtils$SelfDisposingRunnable implements Runnable {
	private Runnable runnable;

	ThreadUtils$SelfDisposingRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		if (this.runnable != null)
			try {
				this.runnable.run();
			} finally {
				this.runnable = null;
			}
	}
}
