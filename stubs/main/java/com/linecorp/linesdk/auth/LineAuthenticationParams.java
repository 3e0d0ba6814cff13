/* Stand-in for the LINE SDK's login parameters (com.linecorp.linesdk.auth), not the real library. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

/**
 * Holds the scopes and bot prompt that the Builder sets; LineLoginApi in this package reads the
 * fields directly.
 */
public class LineAuthenticationParams {
    public enum BotPrompt {
        normal,
        aggressive
    }

    final List<Scope> mScopes;
    final BotPrompt mBotPrompt;

    private LineAuthenticationParams(List<Scope> scopes, BotPrompt botPrompt) {
        mScopes = scopes;
        mBotPrompt = botPrompt;
    }

    public static final class Builder {
        private List<Scope> mScopes;
        private BotPrompt mBotPrompt;

        public Builder scopes(List<Scope> scopes) {
            mScopes = scopes;
            return this;
        }

        public Builder botPrompt(BotPrompt botPrompt) {
            mBotPrompt = botPrompt;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(mScopes, mBotPrompt);
        }
    }
}
