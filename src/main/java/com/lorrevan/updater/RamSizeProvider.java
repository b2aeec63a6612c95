package com.lorrevan.updater;

/**
 * Tells how much physical memory the machine has, in megabytes (see ArchitectureType.getXmxMB).
 */
interface RamSizeProvider
{
    int getRamMB();
}
