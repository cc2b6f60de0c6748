/*
 * Base class for entities that are identified by a string key and carry a set of counters and
 * flags with defaults. Equality and hashing both use only the key, so two entities with the same
 * key are equal whatever their other fields hold.
 */
package com.bratavio.platform.utils;

import java.util.Objects;
import java.util.UUID;

public abstract class AbstractEntity {
	private String key;
	private boolean enabled = true;
	private int status = 0;
	private int level = 1;
	private int priority = 1;
	private int attempts = 0;
	private int errors = 0;
	private int limit = 50;
	private long timestamp;

	public AbstractEntity() {
		// The no-argument constructor gives each instance a fresh random UUID key.
		this.key = generateUuid();
	}

	public AbstractEntity(String key) {
		this.key = key;
	}

	public final String generateUuid() {
		return UUID.randomUUID().toString();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AbstractEntity)) {
			return false;
		}
		return ((AbstractEntity) other).getKey().equals(getKey());
	}

	@Override
	public int hashCode() {
		// Objects.hashCode yields 0 for a null key, so hashing works even when a null key was
		// passed to the other constructor.
		return Objects.hashCode(getKey());
	}

	public abstract void reset();

	public String getKey() {
		return key;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getErrors() {
		return errors;
	}

	public void setErrors(int errors) {
		this.errors = errors;
	}

	/**
	 * Status 0 maps to 2 and any other status maps to 1; for example, status 3 gives 1.
	 */
	public int getStateCode() {
		return status == 0 ? 2 : 1;
	}

	/**
	 * No setter exists for limit, so this returns its initial 50.
	 */
	public int getLimit() {
		return limit;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
