/*
 * Starts the whole application with a mock servlet layer, sends requests through MockMvc and
 * checks what the console shows. Output captured during a test builds up over the test, so later
 * checks see the lines from every earlier request in it. Access records are picked out by the
 * access log's logger name. Their JSON is then parsed from the first brace on. Each test checks
 * one behaviour: start-up, a request wrapped by before, action and after lines, an unlogged path,
 * an argument list, a failing call, column layout, the error logger or the request id.
 */
package com.garratia.applogger;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garratia.applogger.logger.AccessLogger;
import com.garratia.applogger.logger.AppLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * One test a job of the service, through the application as it starts, reading the console.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest
@AutoConfigureMockMvc
class AppLoggerApplicationTests {

	@Autowired
	private MockMvc mvc;

	@Test
	void startWritesInitiated(CapturedOutput output) {
		assertThat(output).contains("etf.systemlog").contains("ActionResponseLogger Initiated");
	}

	@Test
	void abcDemoWritesBeforeActionAndAfterRecords(CapturedOutput output) throws Exception {
		// The username header ends up as the username field of both records.
		String answer = mvc.perform(get("/abc/demo").header("username", "alice")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		assertThat(answer).startsWith("Hello user ! ");
		List<String> lines = accessLines(output);
		// Expected order: record before the call, the action line, then the record after it.
		assertThat(lines).hasSize(3);
		assertThat(lines.get(1)).endsWith("Action: GET_ONE");
		JsonObject before = record(lines.get(0));
		JsonObject after = record(lines.get(2));
		// The call has not returned yet, so response is null and Gson leaves it out.
		assertThat(before.has("response")).isFalse();
		assertThat(before.get("controller").getAsString()).isEqualTo("com.garratia.applogger.service.AppService");
		assertThat(before.get("method").getAsString()).isEqualTo("helloWorld");
		assertThat(before.get("requestMethod").getAsString()).isEqualTo("GET");
		assertThat(before.get("requestUrl").getAsString()).isEqualTo("/abc/demo");
		// Data is the argument list as text; helloWorld takes none, so it is "[]".
		assertThat(before.get("data").getAsString()).isEqualTo("[]");
		assertThat(before.has("remoteAddr")).isTrue();
		assertThat(before.get("username").getAsString()).isEqualTo("alice");
		assertThat(after.get("username").getAsString()).isEqualTo("alice");
		// The shared uuid ties the before and after records of one request together.
		assertThat(after.get("uuid")).isEqualTo(before.get("uuid"));
		assertThat(after.get("response").getAsString()).isEqualTo(answer);
	}

	@Test
	void xyzDemoWritesNoAccessRecord(CapturedOutput output) throws Exception {
		String answer = mvc.perform(get("/xyz/demo")).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString();
		assertThat(answer).startsWith("Hello xyz ! ");
		assertThat(output).contains(answer);
		// The answer still reaches the console, but no line carries the access logger's name.
		assertThat(accessLines(output)).isEmpty();
	}

	@Test
	void messageRecordsIdAndBody(CapturedOutput output) throws Exception {
		String answer = mvc.perform(post("/message/3").contentType(MediaType.TEXT_PLAIN).content("hi"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertThat(answer).startsWith("hi ! ");
		List<String> lines = accessLines(output);
		// Two records and no action line, unlike the /abc/demo call.
		assertThat(lines).hasSize(2);
		// Arguments appear in call order: path id 3, then body "hi".
		assertThat(record(lines.get(0)).get("data").getAsString()).isEqualTo("[3, hi]");
		JsonObject after = record(lines.get(1));
		assertThat(after.get("data").getAsString()).isEqualTo("[3, hi]");
		assertThat(after.get("response").getAsString()).isEqualTo(answer);
	}

	@Test
	void messageSevenWritesErrorRecordAndFails(CapturedOutput output) {
		// The failure escapes perform, with the NumberFormatException thrown in addMessage as its
		// cause.
		Exception e = assertThrows(Exception.class,
				() -> mvc.perform(post("/message/7").contentType(MediaType.TEXT_PLAIN).content("hi")));
		assertThat(e.getCause()).isInstanceOf(NumberFormatException.class);
		assertThat(output).contains("ID is 7");
		List<String> lines = accessLines(output);
		assertThat(lines).hasSize(2);
		// An ERROR record takes the place of the after record and carries the same uuid.
		assertThat(lines.get(1)).contains("ERROR");
		JsonObject error = record(lines.get(1));
		assertThat(error.get("uuid")).isEqualTo(record(lines.get(0)).get("uuid"));
		assertThat(error.get("exception").getAsString()).startsWith("java.lang.NumberFormatException")
				.contains("at com.garratia.applogger.service.AppService.addMessage");
	}

	@Test
	void accessLoggerWritesColumnsToItsLogger(CapturedOutput output) {
		AccessLogger logger = new AccessLogger("etf.columns");
		logger.warn("REQUEST", "svc", "api", "body");
		logger.info("RESPONSE", "svc", "api", null);
		// Columns are padded to fixed widths, e.g. REQUEST plus 8 spaces makes 15 characters. A
		// null last column leaves the line ending right after the padding. Both warn and info give
		// the same layout.
		assertThat(output).contains("etf.columns")
				.contains("REQUEST        svc       api                           body")
				.contains("RESPONSE       svc       api                           " + System.lineSeparator());
	}

	@Test
	void errorLoggerIsPrinted(CapturedOutput output) {
		AppLogger.getErrorlogger().error("failed once");
		assertThat(output).contains("etf.errorlog").contains("failed once");
	}

	@Test
	void requestIdIsUuidWithMillisAndAGivenIdIsKept(CapturedOutput output) throws Exception {
		mvc.perform(get("/abc/demo"));
		// Matches the 36-character UUID form directly followed by 13 digits, the width of a
		// current millisecond time.
		assertThat(record(accessLines(output).get(0)).get("uuid").getAsString())
				.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}\\d{13}");
		// A UUID request attribute that is already set is used as the id instead of a new one.
		mvc.perform(post("/message/3").requestAttr("UUID", "given-id").contentType(MediaType.TEXT_PLAIN)
				.content("hi"));
		List<String> lines = accessLines(output);
		// Five lines: three from the first request plus two from the second.
		assertThat(lines).hasSize(5);
		assertThat(record(lines.get(3)).get("uuid").getAsString()).isEqualTo("given-id");
		assertThat(record(lines.get(4)).get("uuid").getAsString()).isEqualTo("given-id");
	}

	private static List<String> accessLines(CapturedOutput output) {
		return output.getOut().lines().filter((line) -> line.contains("etf.accesslog")).collect(Collectors.toList());
	}

	private static JsonObject record(String line) {
		// Assumes the text before the record holds no '{'.
		return JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject();
	}
}
