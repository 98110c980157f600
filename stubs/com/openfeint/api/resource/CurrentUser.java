// Stand-in for the OpenFeint scores and sign-in service, which can't be had here.
package com.openfeint.api.resource;

public class CurrentUser extends User
{
}
