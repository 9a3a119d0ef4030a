/*
 * Checks the named locks of the Spring context: the thread lock across two threads and its expiry,
 * refused nested locks, dropping of expired locks that fail to unlock, the file lock against a
 * second JVM, the database lock without a licence, the lock table DAO, and lock statistics. The
 * context and thread lock builder are built once per class. Each test gets its own single worker
 * thread so that locks can be held by a thread other than the test thread. The second JVM runs
 * this class's main and talks over stdin and stdout.
 */
package com.gk.essh.core.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.core.lock.db.IDBLockDispose;
import com.gk.essh.core.lock.file.FileLockBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 程序 applicationContext.xml 中的命名锁: 线程锁、文件锁 (另一进程为第二个JVM, 见 main)、数据库锁与锁统计。
 */
public class LockBuildersTest {

	/**
	 * The prefix lets the parent skip any other output of the child, such as logging, and read
	 * only protocol lines.
	 */
	private static final String MARK = "LOCKTEST:";

	private static ClassPathXmlApplicationContext context;
	private static ILockBuilder threadLockBuilder;

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh worker, which is shut down
	 * after that test.
	 */
	private final ExecutorService other = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		threadLockBuilder = context.getBean("threadLockBuilder", ILockBuilder.class);
	}

	@AfterClass
	public static void closeContext() {
		if (context != null) {
			context.close();
		}
	}

	@After
	public void stopOther() {
		other.shutdownNow();
	}

	/**
	 * Releases the lock in the worker thread that took it; get() makes the caller wait for the
	 * release, and an assertion failure there surfaces as ExecutionException.
	 */
	private void unLockInOther(final ILock lock) throws Exception {
		other.submit(() -> assertTrue(Locks.unLock(lock))).get();
	}

	/**
	 * Passes only if tryLock throws HasLockedException of the given type; if the lock is obtained
	 * instead, it is released before fail so nothing stays held.
	 */
	private static void assertHasLocked(ILockBuilder builder, String target, short type) throws LockException {
		try {
			Locks.unLock(builder.tryLock(target));
			fail(target + " should be locked");
		} catch (HasLockedException e) {
			assertEquals(type, e.getType());
		}
	}

	@Test(timeout = 20000)
	public void threadLockExcludesOtherThreadUntilReleasedOrExpired() throws Exception {
		// The worker holds the lock, so the test thread must be refused with the thread type.
		ILock held = other.submit(() -> threadLockBuilder.lock("lockTestRelease")).get();
		assertHasLocked(threadLockBuilder, "lockTestRelease", HasLockedException.TYPE_THREAD_ERROR);
		unLockInOther(held);
		assertTrue(Locks.unLock(threadLockBuilder.tryLock("lockTestRelease")));

		// tryLock(目标, int) 是1秒过期不等待, tryLock(目标, long) 是等待毫秒数; 持有者不释放, 过期后由等待者得到
		other.submit(() -> threadLockBuilder.tryLock("lockTestExpire", 1)).get();
		long start = System.currentTimeMillis();
		try {
			// 200 ms is shorter than the 1 second expiry, so this attempt must still be refused.
			threadLockBuilder.tryLock("lockTestExpire", 200L);
			fail();
		} catch (HasLockedException expected) {
		}
		// This succeeds once the worker's lock expires; the time since start includes the 200 ms
		// attempt, and the bounds prove a real wait that ends well before 8000 ms.
		ILock lock = threadLockBuilder.tryLock("lockTestExpire", 8000L);
		long waited = System.currentTimeMillis() - start;
		assertTrue("waited " + waited, waited >= 500 && waited < 8000);
		assertTrue(Locks.unLock(lock));
	}

	@Test
	public void nestedLockOfSameTargetIsRefused() throws Exception {
		ILock lock = threadLockBuilder.lock("lockTestNested");
		try {
			// A second lock of the same target in the same thread throws NestedLockException.
			threadLockBuilder.lock("lockTestNested");
			fail();
		} catch (NestedLockException expected) {
		}
		assertTrue(Locks.unLock(lock));
		// 被拒的嵌套加锁不留下计数: 解锁后本线程可再加锁
		assertTrue(Locks.unLock(threadLockBuilder.lock("lockTestNested")));
	}

	/** 过期回收时解锁失败的锁也移出回收表, 回收线程随即停止, 不再空转 */
	@Test(timeout = 20000)
	public void expiredLockWhoseUnlockFailsIsDropped() throws Exception {
		// A new instance, so its lock map holds only this one lock.
		ExpireTimeDispose dispose = new ExpireTimeDispose();
		dispose.add(new ILock() {
			public String getTarget() {
				return "lockTestUnlockFails";
			}

			public void unLock() throws LockException {
				throw new LockException(getTarget(), "unLock exception(db maybe not connect)");
			}

			public boolean hasUnLocked() {
				return false;
			}
		}, 1);
		// Polls until the dispose stops; if it never stops, the 20 s timeout fails the test.
		while (dispose.isOnStart()) {
			Thread.sleep(100);
		}
		assertTrue(dispose.getLockMap().isEmpty());
	}

	/**
	 * 第二个进程: 按参数 (锁目录, 目标) 加文件锁, 依标准输入的命令 release / try 释放或再试, 结果以 MARK 开头输出
	 */
	public static void main(String[] args) throws Exception {
		// The child JVM has no Spring context, so the builder is wired by hand; args[0] is the
		// parent's base file path, so both JVMs use the same lock files.
		FileLockBuilder builder = new FileLockBuilder();
		builder.setThreadSourceLock(new SourceThreadLock());
		builder.setExpireTimeDispose(new ExpireTimeDispose());
		builder.setBaseFilePath(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		ILock lock = builder.lock(args[1], 60);
		System.out.println(MARK + "locked");
		// Commands are read until the parent closes stdin; other lines are ignored.
		for (String line; (line = in.readLine()) != null;) {
			if ("release".equals(line)) {
				lock.unLock();
				System.out.println(MARK + "released");
			} else if ("try".equals(line)) {
				try {
					lock = builder.tryLock(args[1], 60);
					System.out.println(MARK + "locked");
				} catch (HasLockedException e) {
					// The numeric type after busy lets the parent check which kind of holder
					// refused the lock.
					System.out.println(MARK + "busy" + e.getType());
				}
			}
		}
		// Exiting ends the JVM whatever threads the builder started, so the parent's waitFor can
		// return.
		System.exit(0);
	}

	/**
	 * Skips lines without MARK; a null line means the child's stdout closed before any answer
	 * came.
	 */
	private static String expect(BufferedReader child) throws Exception {
		for (String line; (line = child.readLine()) != null;) {
			if (line.startsWith(MARK)) {
				return line.substring(MARK.length());
			}
		}
		throw new AssertionError("second process ended");
	}

	@Test(timeout = 60000)
	public void fileLockExcludesOtherThreadAndProcessUntilReleased() throws Exception {
		final FileLockBuilder fileLockBuilder = context.getBean("fileLockBuilder", FileLockBuilder.class);
		final String target = "lockTestFile";
		// Starts this class's main with the same java and classpath; stderr is inherited so child
		// errors show in the test output.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), LockBuildersTest.class.getName(),
				fileLockBuilder.getBaseFilePath(), target).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try {
			BufferedReader child = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Autoflush sends each command line to the child at once.
			PrintStream toChild = new PrintStream(process.getOutputStream(), true);
			assertEquals("locked", expect(child));

			// While the child holds the file, this JVM is refused with the process type.
			assertHasLocked(fileLockBuilder, target, HasLockedException.TYPE_PROCESS_ERROR);
			// The waiting worker holds the local thread lock while it waits for the file, so the
			// test thread is then refused with the thread type.
			Future<ILock> waiting = other.submit(() -> fileLockBuilder.tryLock(target, 20000L));
			Thread.sleep(1500);
			assertFalse("locked while the other process holds it", waiting.isDone());
			assertHasLocked(fileLockBuilder, target, HasLockedException.TYPE_THREAD_ERROR);

			toChild.println("release");
			assertEquals("released", expect(child));
			// Once the child has released, the waiter must get the lock within 10 s.
			ILock lock = waiting.get(10, TimeUnit.SECONDS);
			toChild.println("try");
			assertEquals("busy" + HasLockedException.TYPE_PROCESS_ERROR, expect(child));
			unLockInOther(lock);
			toChild.println("try");
			assertEquals("locked", expect(child));
			// Closing stdin ends the child's read loop and so its process.
			toChild.close();
			assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// Kills the child if an assertion failed before it exited.
			process.destroy();
		}
	}

	@Test(timeout = 30000)
	public void dbLockIsRefusedWithoutLicence() throws Exception {
		final ILockBuilder dbLockBuilder = context.getBean("dbLockBuilder", ILockBuilder.class);
		assertHasLocked(dbLockBuilder, "lockTestDb", HasLockedException.TYPE_PROCESS_ERROR);
		long start = System.currentTimeMillis();
		try {
			// This waits the full 1500 ms before giving up; the check against 1400 leaves room for
			// timer granularity.
			dbLockBuilder.tryLock("lockTestDb", 1500L);
			fail();
		} catch (HasLockedException e) {
			assertEquals(HasLockedException.TYPE_PROCESS_ERROR, e.getType());
		}
		assertTrue(System.currentTimeMillis() - start >= 1400);

		// lock without a timeout keeps waiting; shutdownNow interrupts it, and it must then end
		// with LockException.
		Future<ILock> waiting = other.submit(() -> dbLockBuilder.lock("lockTestDb"));
		Thread.sleep(2500);
		assertFalse(waiting.isDone());
		other.shutdownNow();
		try {
			waiting.get(10, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof LockException);
		}
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		// The abandoned attempt leaves no row for the target.
		assertEquals(0, jdbc.queryForInt("select count(*) from sys_lock where c_target = 'lockTestDb'"));
		// 放弃后释放了本地线程锁
		assertTrue(Locks.unLock(threadLockBuilder.tryLock("lockTestDb")));
	}

	@Test
	public void lockDaoExpiresAndReleasesSeededRows() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		// Removes rows left by earlier runs, so the inserts and the unique check start from
		// nothing.
		jdbc.update("delete from sys_lock where c_target like 'lockTestSeed%'");
		String insert = "insert into sys_lock (i_status, c_creator, c_create_time, c_update_time, c_target, i_expire)"
				+ " values (0, 'test', now() - interval '60 second', now(), ?, ?)";
		// Both rows are dated 60 seconds back and differ only in i_expire, 1000 for Old and 600000
		// for Held; the assertions below treat Old as unused and Held as in use.
		jdbc.update(insert, "lockTestSeedOld", 1000L);
		jdbc.update(insert, "lockTestSeedHeld", 600000L);
		try {
			// A second row for the same target breaks the unique constraint.
			jdbc.update(insert, "lockTestSeedHeld", 600000L);
			fail("target must be unique");
		} catch (DataIntegrityViolationException expected) {
		}

		IDBLockDispose dispose = context.getBean("dbLockDispose", IDBLockDispose.class);
		assertEquals(0L, dispose.clearExpireAndSave("lockTestSeedHeld", 10000L));
		// Old, whose row is deleted, and Free, which has no row, come back as unused in input
		// order; Held keeps its row.
		assertEquals(Arrays.asList("lockTestSeedOld", "lockTestSeedFree"), dispose.deleteNotUseAndReturn(
				new String[] { "lockTestSeedOld", "lockTestSeedHeld", "lockTestSeedFree" }));
		String seeded = "select c_target from sys_lock where c_target like 'lockTestSeed%'";
		assertEquals(Collections.singletonList("lockTestSeedHeld"), jdbc.queryForList(seeded, String.class));

		// deleteByTargetId takes the row id, so it is looked up by target first.
		dispose.deleteByTargetId(jdbc.queryForLong("select i_id from sys_lock where c_target = 'lockTestSeedHeld'"));
		assertTrue(jdbc.queryForList(seeded, String.class).isEmpty());
	}

	@Test
	public void statisticsCountLocksTaken() throws Exception {
		// Statistics are global static state, so the finally block turns them off again.
		LockStatistics.setStatistics(true);
		try {
			assertTrue(Locks.unLock(threadLockBuilder.lock("lockTestStat")));
			assertTrue(Locks.unLock(threadLockBuilder.tryLock("lockTestStat", 100L)));
			ILock held = other.submit(() -> threadLockBuilder.lock("lockTestStat")).get();
			assertHasLocked(threadLockBuilder, "lockTestStat", HasLockedException.TYPE_THREAD_ERROR);
			unLockInOther(held);

			// Three successes: lock, tryLock and the worker's lock; one refusal from
			// assertHasLocked; no blocking entry after all are released.
			assertEquals(3, LockStatistics.getLockedSuccessStatic().get("lockTestStat").size());
			assertEquals(1, LockStatistics.getHasLockedStatic().get("lockTestStat").size());
			assertTrue(LockStatistics.getBlockingLock().get("lockTestStat").isEmpty());
		} finally {
			LockStatistics.setStatistics(false);
		}
	}
}
