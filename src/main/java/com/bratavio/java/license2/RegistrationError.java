/*
 * Plain holder for a registration error's type, status code and description, exposed as public
 * fields and matching getters.
 */
package com.bratavio.java.license2;

public class RegistrationError
{
    public int type;
    public int statusCode;
    public String description;

    public int getType()
    {
        return this.type;
    }

    public int getStatusCode()
    {
        return this.statusCode;
    }

    public String getDescription()
    {
        return this.description;
    }

    @Override
    public String toString()
    {
        // Produces, for example, RegistrationError { type:1, statusCode:404, description:null }; a
        // null description is printed as null.
        return new StringBuilder(64).append("RegistrationError").append(" { type:").append(getType()).append(", statusCode:").append(getStatusCode()).append(", description:").append(getDescription()).append(" }").toString();
    }
}
