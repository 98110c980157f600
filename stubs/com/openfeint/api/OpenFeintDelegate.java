// Stand-in for the OpenFeint scores and sign-in service, which can't be had here.
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate
{
	public abstract void userLoggedIn(CurrentUser user);

	public abstract void userLoggedOut(User user);
}
