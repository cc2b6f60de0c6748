/*
 * Lets an item carry its own priority; MessageQueue.add serves higher values first.
 */
package com.bratavio.sdk.antivirus;

interface Prioritized {
    int getPriority();
}
