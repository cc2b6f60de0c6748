/*
 * Empty abstract base with no fields or behaviour of its own.
 */
package com.bratavio.platform.scan.threat.status;

public abstract class StatusBase
{
    protected StatusBase()
    {
    }
}
