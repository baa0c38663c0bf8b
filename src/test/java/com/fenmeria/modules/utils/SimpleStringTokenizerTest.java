/*
 * Checks SimpleStringTokenizer on comma-separated text where delimiters sit side by side or at
 * either end, each place yielding an empty token, and on the whitespace default of the
 * one-argument constructor; the tokens helper also checks countTokens at every step of the loop.
 */
package com.fenmeria.modules.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * Job 31: empty tokens between, before and after delimiters, counted before each one is returned.
 */
class SimpleStringTokenizerTest {

	private static List<String> tokens(SimpleStringTokenizer tokenizer, String text) {
		// Drains the tokenizer, checking before each nextToken that countTokens equals the tokens
		// still to come, e.g. for "a,,b" 3, then 2, then 1, and that it ends at 0 with exactly the
		// first count returned.
		int count = tokenizer.countTokens();
		List<String> list = new ArrayList<>();
		while (tokenizer.hasMoreTokens()) {
			assertEquals(count - list.size(), tokenizer.countTokens(), text + " after " + list);
			list.add(tokenizer.nextToken());
		}
		assertEquals(count, list.size(), text);
		assertEquals(0, tokenizer.countTokens(), text);
		return list;
	}

	private static List<String> tokens(String text) {
		return tokens(new SimpleStringTokenizer(text, ","), text);
	}

	@Test
	void emptyTokensAroundDelimiters() {
		assertEquals(List.of("a", "", "b"), tokens("a,,b"));
		assertEquals(List.of("", "a"), tokens(",a"));
		assertEquals(List.of("a", ""), tokens("a,"));
		assertEquals(List.of("a", "", ""), tokens("a,,"));
		assertEquals(List.of("", ""), tokens(","));
		// Empty text gives no token at all, whereas a lone comma gives two empty ones.
		assertEquals(List.of(), tokens(""));
		// "default" is only the label in failure messages; the one-argument constructor splits on
		// the space and the tab.
		assertEquals(List.of("a", "b", "c"), tokens(new SimpleStringTokenizer("a b\tc"), "default"));
	}

	@Test
	void nextTokenPastTheLastTokenThrows() {
		SimpleStringTokenizer tokenizer = new SimpleStringTokenizer("a", ",");
		assertEquals("a", tokenizer.nextToken());
		// The timeout turns a nextToken that loops past the end into a failed test rather than a
		// hung run.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(NoSuchElementException.class, tokenizer::nextToken));
	}
}
