/*
 * A request conductor that carries the update type so shared callbacks can route its reply.
 */
package com.lantalio.atom.attemper.pubdb.net;

import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;

public class DbConductor extends HotdogConductor{

	public int type = -1;
	public DbConductor(int type, TaskCallback... callbacks) {
		super(callbacks);
		this.type = type;
	}

}
