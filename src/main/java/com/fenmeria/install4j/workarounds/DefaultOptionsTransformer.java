package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallHelper;

/**
 * Line transformer which modifies the default_options line to apply the changes defined in 
 * the PatchConf action.
 * 
 */
final class DefaultOptionsTransformer extends LineTransformer {
   
    private PatchConfAction action;
    
    DefaultOptionsTransformer(final PatchConfAction action) {
        
        this.action = action;
    }
    
    /**
     * This implementation reads out the default_options value and sets it to the value
     * where removeOptions was removed and the addOptions added.
     */
    @Override
    public final String transform(String line) {
        
        // A null line is passed through unchanged.
        if (line != null) {
            
            // Every non-null line is returned trimmed, even when it is not otherwise changed.
            line = line.trim();
            
            // The match is case-sensitive and allows no space before '='. A line such as
            // "default_options = x" is left alone.
            if (line.startsWith("default_options=")) {
                
                // Split the key-value pair
                String optionsString = line.substring("default_options".length() + 1);
                
                // Example: default_options= "-a -b" gives "-a -b" here, and -a -b once the quotes
                // are stripped.
                optionsString = optionsString.trim();
                
                InstallHelper.logInfo(PatchConfAction.class, "Current options: " + optionsString);
                
                // Each quote is stripped on its own, so a value with only one quote still loses
                // it.
                if (optionsString.startsWith("\"")) {
                    
                    // Remove leading quotation marks
                    optionsString = optionsString.substring(1);
                }
                
                if (optionsString.endsWith("\"")) {
                    
                    // Remove trailing quotation marks
                    optionsString = optionsString.substring(0, optionsString.length() - 1);
                }
                
                // Apply the options modifications
                optionsString = PatchConfAction.mergeOptions(optionsString, this.action.optionsToRemove, this.action.optionsToAdd);
                // The result is always quoted, even if the original was not. Any space after '='
                // is dropped in the rebuilt line.
                optionsString = new StringBuilder().append("\"").append(optionsString).append("\"").toString();
                
                InstallHelper.logInfo(PatchConfAction.class, "Patched options: " + optionsString);
                
                // Rebuild the default_options line with the modified values
                line = "default_options=" + optionsString;
            }
        }
        
        return line;
    }
}
