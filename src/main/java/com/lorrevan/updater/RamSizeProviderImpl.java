/*
 * Reports physical memory in megabytes from the shared SystemInfo instance.
 */
package com.lorrevan.updater;

import hu.lorrevan.sysinfo.SystemInfo;

class RamSizeProviderImpl implements RamSizeProvider
{
    @Override
    public int getRamMB()
    {
        return SystemInfo.getInstance().getPhysicalMemoryMB();
    }
}
