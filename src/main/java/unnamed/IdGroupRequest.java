/*
 * Stages an import of a group tree and its IDs, then applies it in one pass. Each import line
 * walks its parent levels through addGroup, which reuses a uid from the per-batch cache or from
 * ListMatcher, or allocates a new one and queues a creation. addUser then queues the ID for
 * creation, for a move, or as a touch that keeps it. run consumes the four queues in a fixed order
 * against StaticRegistry and PolicyRegistry, reports progress as it goes and empties the queues
 * afterwards. previewOnly, true by default, gates the touch and delete steps in run and also
 * decides which lines importObject accepts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import wc.utils.logging.logging;

public class IdGroupRequest extends GaiOperation
{

	/**
	 * Passed as the first logger argument on every message from this class.
	 */
	private static final String operationName = "gaiOperationImport";
	/**
	 * Keyed by parent uid, each list holds the records to create under that parent in the order
	 * they were queued. It is a TreeMap, so run visits parents in ascending uid order.
	 */
	private Map<Long, List<GaiRecord>> pendingCreations = new TreeMap<Long, List<GaiRecord>>();
	/**
	 * Maps a target parent uid to the records to move there; run builds one GaiMoveOperation per
	 * key.
	 */
	private Map<Long, List<GaiRecord>> pendingMoves = new TreeMap<Long, List<GaiRecord>>();
	/**
	 * Existing keys the import keeps: step 1 of run sets each one active, and step 4 deletes every
	 * table key that is still inactive.
	 */
	private Set<PolicyKey> touchedPrincipals = new HashSet<PolicyKey>();
	/**
	 * Caches uids under the key parentUid + "^" + name, so parent 100 and group Sales give
	 * "100^Sales" and one name under two parents stays distinct. addGroup fills it, findGroupUid
	 * reads it, and run clears it when it starts.
	 */
	private Map<String, Long> uidByParentAndName = new HashMap<String, Long>();
	/**
	 * Holds the ID names already handed to addUser in this batch; importObject rejects a second
	 * line with the same name. run clears it when it starts.
	 */
	private Set<String> queuedUserNames = new HashSet<String>();
	/**
	 * Maps a group uid to the email that step 6 applies; a later line for the same group replaces
	 * the earlier email.
	 */
	private Map<Long, String> emailByGroupUid = new HashMap<Long, String>();
	/**
	 * True by default. While it is set, run skips step 1, step 4 and the table clear, and
	 * importObject drops IDs for which ListMatcher.hasEntry is true.
	 */
	private boolean previewOnly = true;

	/**
	 * Runs in this order:
	 * 
	 * 1) Revive touched entries. 2) Creation, so we can move another group or an ID. 3) Move action, incl new lines. 4) Delete all other entries. 5) Commit policies. 6) Emails.
	 * 
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public boolean run()
	{
		boolean isOk = true;
		super.progress = 0;
		int currentRow = 0;
		// Progress denominator: one unit per touched key, per parent entry of each queue (not per
		// record) and per email. Row k across all steps maps to k * 80 / allRows, so with 10 units
		// the fifth row reports 4 * 80 / 10 = 32, and the loops stay below 80 before the fixed 87,
		// 90 and 100 marks. When all four collections are empty, no loop runs and the division is
		// never reached.
		int allRows = touchedPrincipals.size() + pendingCreations.size() + pendingMoves.size() + emailByGroupUid.size();
		// The name cache and the duplicate-ID set are per batch. Clearing them here lets the next
		// import start fresh, while the queues themselves are cleared only at the end.
		uidByParentAndName.clear();
		queuedUserNames.clear();

		// With nothing to touch, create or move, steps 1 to 5 are skipped, including the policy
		// save; step 6 below still runs for any queued emails.
		if (touchedPrincipals.isEmpty() && pendingCreations.isEmpty() && pendingMoves.isEmpty())
		{
			// No users found.
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(IdGroupRequest.operationName, "runOperation", "ERROR: No users found to import. Do nothing.");
			}
		}
		else
		{
			// Touching, and the table clear on the next line, happen only outside preview mode, so
			// in preview no existing key is marked active.
			if (!previewOnly)
			{
				StaticRegistry.getInstance().getTable().clear();

				// 1) Step the preserving of all touched.
				if (touchedPrincipals.isEmpty())
				{
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(IdGroupRequest.operationName, "runOperation", "No groups and IDs to touch. Nothing is staying.");
					}
				}
				else
				{
					Iterator<PolicyKey> policyKeyIterator = touchedPrincipals.iterator();
					PolicyKey policyKey = null;

					while (policyKeyIterator.hasNext())
					{
						policyKey = policyKeyIterator.next();

						if (logging.getInstance().pmedReady())
						{
							logging.getInstance().pmed(IdGroupRequest.operationName, "runOperation", "TOUCHED -> " + policyKey);
						}

						// Marking the key active is what keeps it off the delete list built in
						// step 4.
						policyKey.setActive(true);

						super.progress = ((currentRow++ * 80) / allRows);
					}
				}
			}

			// 2) Step creation.
			if (pendingCreations.isEmpty())
			{
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(operationName, "runOperation", "No groups and IDs to create.");
				}
			}
			else
			{
				// Entries arrive in ascending parent uid order. When a parent is not found in the
				// StaticRegistry table, every record under it is logged and skipped, but progress
				// still advances for that entry.
				Iterator<Entry<Long, List<GaiRecord>>> createIterator = pendingCreations.entrySet().iterator();
				Entry<Long, List<GaiRecord>> creationEntry = null;
				PolicyKey parentPolicyKey = null;
				Map<String, String> parentProperties = null;
				Iterator<GaiRecord> innerIterator = null;
				GaiRecord reportRow = null;

				while (createIterator.hasNext())
				{
					creationEntry = createIterator.next();
					parentPolicyKey = StaticRegistry.getInstance().getTable().findByKey((Object) creationEntry.getKey());

					if (parentPolicyKey == null)
					{
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(
									operationName,
									"runOperation",
									"ERROR: Cannot add the following entries because parent (" + creationEntry.getKey().toString() + ") does not exist.");
						}

						innerIterator = creationEntry.getValue().iterator();
						while (innerIterator.hasNext())
						{
							reportRow = innerIterator.next();

							if (logging.getInstance().perrReady())
							{
								logging.getInstance().perr(operationName, "runOperation", "Name (" + reportRow.get("name") + ")->Uid(" + reportRow.get("uid"));
							}
						}
					}
					else
					{
						// Inherit values from the parent (whom you create a child to).
						parentProperties = parentPolicyKey.toProperties().getValues();
						// Identity and placement keys are stripped so that only the parent's other
						// settings are copied. Without this, putAll would give each child the
						// parent's name, uid, parent and file. The same map is reused for every
						// child of this entry.
						parentProperties.remove("name");
						parentProperties.remove("fullname");
						parentProperties.remove("emailAddress");
						parentProperties.remove("uid");
						parentProperties.remove("parentName");
						parentProperties.remove("parentUid");
						parentProperties.remove("fileUid");
						parentProperties.remove("line");

						if (logging.getInstance().pmedReady())
						{
							logging.getInstance().pmed(IdGroupRequest.operationName, "runOperation", "Inheriting the following values (" + parentProperties.toString() + ")");
						}

						// Apply properties to all the children.
						GaiFileRunnable gaiFileRunnable = null;
						String filterUid = null;
						innerIterator = creationEntry.getValue().iterator();
						while (innerIterator.hasNext())
						{
							reportRow = innerIterator.next();

							// A file is chosen per record, so children of one parent may land in
							// different files. A null result logs an error and skips only this
							// record.
							gaiFileRunnable = findOpenFile();
							if (gaiFileRunnable == null)
							{
								if (logging.getInstance().perrReady())
								{
									logging.getInstance().perr(
											operationName,
											"runOperation",
											"ERROR: Could not find file to put (" + reportRow.get("name") + ") w/ uid (" + reportRow.get("uid") + ")");
								}
							}
							else
							{
								// Explicit override next.
								filterUid = reportRow.get("filterUid");
								// putAll overwrites any key the child shares with the parent,
								// including filterUid. That is why the child's own value was read
								// first and is written back below.
								reportRow.getValues().putAll(parentProperties);
								if (filterUid != null)
								{
									if (logging.getInstance().pmedReady())
									{
										logging.getInstance().pmed(
												IdGroupRequest.operationName,
												"runOperation",
												"Assigning block policy of (" + filterUid + ") to (" + reportRow.get("name") + ")");
									}

									reportRow.put("filterUid", filterUid);
									// The BLOCK assignment uses the child's restored filterUid,
									// name and parent uid. A record without its own filterUid
									// keeps whatever the parent passed down and gets no assignment
									// here.
									PolicyRegistry.getInstance().assignUser("BLOCK", reportRow.get("filterUid"), reportRow.get("name"), reportRow.get("parentUid"));
								}

								// fileUid is set after the inherited values, which no longer carry
								// the parent's fileUid. The file's count goes up only after
								// addRecord.
								reportRow.put("fileUid", gaiFileRunnable.getUid());

								StaticRegistry.getInstance().addRecord(reportRow);

								gaiFileRunnable.incrementCount();
							}
						}

					}

					// Progress advances once per parent entry, whether or not its children were
					// added.
					super.progress = ((currentRow++ * 80) / allRows);
				}
			}

			// 3) Step move.
			if (pendingMoves.isEmpty())
			{
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(operationName, "runOperation", "No groups and IDs to move.");
				}
			}
			else
			{
				// Each target parent uid gets one GaiMoveOperation that collects all of its
				// records and runs once with runMove(false). Like step 2, this step runs whether
				// or not previewOnly is set.
				Iterator<Entry<Long, List<GaiRecord>>> moveIterator = pendingMoves.entrySet().iterator();
				Entry<Long, List<GaiRecord>> moveEntry = null;
				GaiMoveOperation gaiMoveOperation = null;
				Iterator<GaiRecord> innerIterator = null;
				GaiRecord reportRow = null;

				while (moveIterator.hasNext())
				{
					moveEntry = moveIterator.next();
					gaiMoveOperation = new GaiMoveOperation(moveEntry.getKey());

					innerIterator = moveEntry.getValue().iterator();
					while (innerIterator.hasNext())
					{
						reportRow = innerIterator.next();

						// A uid of "0" marks an ID, the value addUser writes into new ID records.
						// Any other uid is treated as a group and parsed to a long, while IDs are
						// moved by name.
						if (!reportRow.get("uid").equals("0"))
						{
							// This is a group, folks.
							if (logging.getInstance().pmedReady())
							{
								logging.getInstance().pmed(
										IdGroupRequest.operationName,
										"runOperation",
										"Moving group(" + reportRow.get("name") + ") to parent uid (" + moveEntry.getKey().longValue() + ")");
							}
							gaiMoveOperation.addGroupUid(DateFormatter2.parseLong(-1L, reportRow.get("uid")));
						}
						else
						{
							// This is an ID, act like one.
							if (logging.getInstance().pmedReady())
							{
								logging.getInstance().pmed(
										IdGroupRequest.operationName,
										"runOperation",
										"Moving id(" + reportRow.get("name") + ") to parent uid (" + moveEntry.getKey().longValue() + ")");
							}
							gaiMoveOperation.addIdName(reportRow.get("name"));
						}
					}

					gaiMoveOperation.runMove(false);

					super.progress = ((currentRow++ * 80) / allRows);
				}
			}

			// 4) delete all others.
			if (!previewOnly)
			{
				// Any table key left inactive after step 1 is removed: keys with a uid as groups
				// by uid, keys without one as IDs by name.
				List<Long> groupUidsToRemove = new ArrayList<Long>();
				List<String> idNamesToRemove = new ArrayList<String>();
				Iterator<PolicyKey> iterator = StaticRegistry.getInstance().getTable().getAll().iterator();
				PolicyKey policyKey = null;
				while (iterator.hasNext())
				{
					policyKey = iterator.next();
					if (!policyKey.isActive())
					{
						if (policyKey.hasUid())
						{
							if (logging.getInstance().pmedReady())
							{
								logging.getInstance().pmed(
										IdGroupRequest.operationName,
										"runOperation",
										"Adding group uid(" + policyKey.getUid() + ") w/ name (" + policyKey.getName() + ") to the delete list.");
							}
							groupUidsToRemove.add(policyKey.getUid());
						}
						else
						{
							if (logging.getInstance().pmedReady())
							{
								logging.getInstance().pmed(IdGroupRequest.operationName, "runOperation", "Adding id(" + policyKey.getName() + ") to the delete list.");
							}
							idNamesToRemove.add(policyKey.getName());
						}
					}
				}

				// Run it, delete, record your action.
				if ((!groupUidsToRemove.isEmpty()) || (!idNamesToRemove.isEmpty()))
				{
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(
								IdGroupRequest.operationName,
								"runOperation",
								"We have (" + groupUidsToRemove.size() + ") groups and (" + idNamesToRemove.size() + ") ids that need to be removed.");
					}
					DeleteOperation deleteOp = new DeleteOperation();
					if (!groupUidsToRemove.isEmpty())
					{
						deleteOp.getGroupUids().addAll(groupUidsToRemove);

						// Policy assignments are removed before deleteAll runs. Groups are dropped
						// from six policy types here.
						PolicyRegistry.getInstance().removeGroups("BLOCK", groupUidsToRemove);
						PolicyRegistry.getInstance().removeGroups("BLOCK_CONTENT", groupUidsToRemove);
						PolicyRegistry.getInstance().removeGroups("BLOCK_PROTOCOL", groupUidsToRemove);
						PolicyRegistry.getInstance().removeGroups("DISPLAY_CATEGORIES", groupUidsToRemove);
						PolicyRegistry.getInstance().removeGroups("MAX_IDS", groupUidsToRemove);
						PolicyRegistry.getInstance().removeGroups("THRESHOLD", groupUidsToRemove);
					}

					if (!idNamesToRemove.isEmpty())
					{
						deleteOp.getIdNames().addAll(idNamesToRemove);

						// IDs are dropped from five policy types, leaving out MAX_IDS.
						PolicyRegistry.getInstance().removeUsers("BLOCK", idNamesToRemove);
						PolicyRegistry.getInstance().removeUsers("BLOCK_CONTENT", idNamesToRemove);
						PolicyRegistry.getInstance().removeUsers("BLOCK_PROTOCOL", idNamesToRemove);
						PolicyRegistry.getInstance().removeUsers("DISPLAY_CATEGORIES", idNamesToRemove);
						PolicyRegistry.getInstance().removeUsers("THRESHOLD", idNamesToRemove);
					}

					deleteOp.deleteAll(false);
				}
			}

			// 5) Commit policies.
			PolicyRegistry.getInstance().save();
		}
		// Progress jumps to 87 whether or not steps 1 to 5 ran.
		super.progress = 87;

		// 6) Emails.
		if (emailByGroupUid.isEmpty())
		{
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(IdGroupRequest.operationName, "runOperation", "No groups emails to set.");
			}
		}
		else
		{
			// One GroupUpdateOperation per group sets only emailAddress; the order follows the
			// HashMap and is not defined.
			Iterator<Entry<Long, String>> messageIterator = emailByGroupUid.entrySet().iterator();
			Entry<Long, String> messageEntry = null;
			GroupUpdateOperation groupUpdateOperation = null;
			while (messageIterator.hasNext())
			{
				messageEntry = messageIterator.next();

				if (logging.getInstance().pmedReady())
				{
					logging.getInstance().pmed(
							operationName,
							"runOperation",
							"Updating group uid (" + messageEntry.getKey() + ") email to (" + messageEntry.getValue() + ")");
				}

				groupUpdateOperation = new GroupUpdateOperation();
				groupUpdateOperation.addGroupUid(messageEntry.getKey());
				groupUpdateOperation.addField("emailAddress", messageEntry.getValue());
				groupUpdateOperation.runOperation(false);

				super.progress = ((currentRow++ * 80) / allRows);
			}
		}

		// Once it runs. No more actions.
		pendingCreations.clear();
		// Because the queues are emptied after use, a second run without new imports logs that no
		// users were found.
		pendingMoves.clear();
		touchedPrincipals.clear();
		emailByGroupUid.clear();

		super.progress = 90;
		reloadAffectedFiles();
		super.progress = 100;

		return isOk;
	}

	/**
	 * Logs the staged plan without changing it. Counts go out at the pmin level and each record or
	 * key at pmed, after the GaiFiles profile, in the order creations, moves, touches, emails.
	 */
	public void toProfiling()
	{
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(IdGroupRequest.operationName, "toProfiling", "----------------------- IMPORT JOB ---------------------------");
		}
		GaiFiles.getInstance().logProfile();

		// what groups are we creating.
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(IdGroupRequest.operationName, "toProfiling", "Creating (" + pendingCreations.size() + ") groups and ids.");
		}

		Iterator<Entry<Long, List<GaiRecord>>> createIterator = pendingCreations.entrySet().iterator();
		Entry<Long, List<GaiRecord>> createEntry = null;
		Iterator<GaiRecord> innerIterator = null;
		GaiRecord reportRow = null;
		while (createIterator.hasNext())
		{
			createEntry = createIterator.next();

			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(
						IdGroupRequest.operationName,
						"toProfiling",
						"In group uid (" + createEntry.getKey().longValue() + ") creating (" + createEntry.getValue().size() + " items:");
			}

			innerIterator = createEntry.getValue().iterator();
			while (innerIterator.hasNext())
			{
				reportRow = innerIterator.next();

				if (logging.getInstance().pmedReady())
				{
					logging.getInstance().pmed(IdGroupRequest.operationName, "toProfiling", "\t" + reportRow.get("name") + " - " + reportRow.get("uid"));
				}
			}
		}

		// What groups are we moving.
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(IdGroupRequest.operationName, "toProfiling", "Move (" + pendingMoves.size() + ") groups and ids.");
		}
		Iterator<Entry<Long, List<GaiRecord>>> moveIterator = pendingMoves.entrySet().iterator();
		Entry<Long, List<GaiRecord>> moveEntry = null;
		while (moveIterator.hasNext())
		{
			moveEntry = moveIterator.next();

			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(
						IdGroupRequest.operationName,
						"toProfiling",
						"To group uid (" + moveEntry.getKey().longValue() + ") moving (" + moveEntry.getValue().size() + " items:");
			}

			innerIterator = moveEntry.getValue().iterator();
			while (innerIterator.hasNext())
			{
				reportRow = innerIterator.next();

				if (logging.getInstance().pmedReady())
				{
					logging.getInstance().pmed(IdGroupRequest.operationName, "toProfiling", "\t" + reportRow.get("name") + " - " + reportRow.get("uid"));
				}
			}
		}

		// What will stay.
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(IdGroupRequest.operationName, "toProfiling", "Touching (" + touchedPrincipals.size() + ") groups and ids.");
		}
		Iterator<PolicyKey> policyKeyIterator = touchedPrincipals.iterator();
		PolicyKey policyKey = null;
		while (policyKeyIterator.hasNext())
		{
			policyKey = policyKeyIterator.next();

			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(IdGroupRequest.operationName, "toProfiling", "\t" + policyKey.getName() + " - " + policyKey.getUid());
			}
		}

		// What emails will we set.
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(IdGroupRequest.operationName, "toProfiling", "Setting email to  (" + emailByGroupUid.size() + ") groups.");
		}
		Iterator<Entry<Long, String>> emailIterator = emailByGroupUid.entrySet().iterator();
		Entry<Long, String> emailEntry = null;
		while (emailIterator.hasNext())
		{
			emailEntry = emailIterator.next();

			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(IdGroupRequest.operationName, "toProfiling", "\t" + emailEntry.getKey() + " - " + emailEntry.getValue());
			}
		}

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(IdGroupRequest.operationName, "toProfiling", "--------------------------------------------------------------");
		}

	}

	/**
	 * Turns one import line into queued work for an ID: it resolves the group path from the
	 * enterprise root down, then hands the ID to addUser under the level-1 group. Nothing is
	 * queued for the ID when the id is null, when it was already queued, or when the path fails.
	 * In preview mode, ids for which ListMatcher.hasEntry is true are dropped without a log.
	 */
	public void importObject(GaiImportLine gaiImportLine)
	{
		// Nothing to do if there isn't an name to add.
		if ((gaiImportLine.getId() != null) && ((!previewOnly) || (!ListMatcher.hasEntry(gaiImportLine.getId()))))
		{
			// Skip users that are already queued.
			if (isUserQueued(gaiImportLine.getId()))
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(operationName, "importObject", "ERROR: User (" + gaiImportLine.getId() + ") is already set to be imported, disregard entry");
				}
			}
			else
			{
				// The walk starts at the enterprise group. If that uid is -1, no level is tried
				// and the last else branch logs the line.
				long parentUid = ListMatcher.getEnterpriseId();
				String parentName = ListMatcher.getEnterpriseName();

				// 10,9,8,7,6,5,4,3,2,1, big parent
				if ((parentUid != -1) && (gaiImportLine.getParent10() != null))
				{
					// Null levels are skipped, so a line with only parent3 and parent1 yields
					// enterprise, then parent3, then parent1 beneath it. Once addGroup returns -1,
					// every later level is skipped; parentName still moves on but is then read
					// only by the error log.
					parentUid = addGroup(gaiImportLine.getParent10(), parentUid, parentName);
					parentName = gaiImportLine.getParent10();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent9() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent9(), parentUid, parentName);
					parentName = gaiImportLine.getParent9();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent8() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent8(), parentUid, parentName);
					parentName = gaiImportLine.getParent8();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent7() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent7(), parentUid, parentName);
					parentName = gaiImportLine.getParent7();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent6() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent6(), parentUid, parentName);
					parentName = gaiImportLine.getParent6();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent5() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent5(), parentUid, parentName);
					parentName = gaiImportLine.getParent5();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent4() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent4(), parentUid, parentName);
					parentName = gaiImportLine.getParent4();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent3() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent3(), parentUid, parentName);
					parentName = gaiImportLine.getParent3();
				}

				if ((parentUid != -1) && (gaiImportLine.getParent2() != null))
				{
					parentUid = addGroup(gaiImportLine.getParent2(), parentUid, parentName);
					parentName = gaiImportLine.getParent2();
				}

				// The important one.

				if ((parentUid != -1) && (gaiImportLine.getParent1() != null))
				{
					// parent1 is required. If it is missing or cannot be resolved, the ID is never
					// passed to addUser and never recorded as queued, so a later line with the
					// same id is still accepted. Groups already queued for the upper levels stay
					// queued.
					parentUid = addGroup(gaiImportLine.getParent1(), parentUid, parentName);
					if (parentUid != -1)
					{
						parentName = gaiImportLine.getParent1();
						addUser(gaiImportLine.getId(), gaiImportLine.getFullname(), parentUid, parentName, gaiImportLine.getBlockPolicy(), gaiImportLine.getEmail());
					}
					else
					{
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(
									operationName,
									"importObject",
									"ERROR: Could not add required parent (" + gaiImportLine.getParent1() + ") for user (" + gaiImportLine.getId() + "). Big parent(" + parentName
											+ ")");
						}
					}
				}
				else
				{
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(
								operationName,
								"importObject",
								"ERROR: Importing (" + gaiImportLine.toString() + "). parent UID(" + parentUid + ")" + ", parent NAME (" + parentName + ").");
					}
				}
			}
		}
	}

	/**
	 * Resolves the same group path as importObject, queuing any missing groups along the way, but
	 * records an email for the level-1 group instead of adding an ID. It does not check
	 * previewOnly, ListMatcher.hasEntry or the queued-ID set.
	 */
	public void importEmailObject(GaiImportLine gaiImportLine)
	{
		if ((gaiImportLine.getEmail() != null))
		{
			long parentUid = ListMatcher.getEnterpriseId();
			String parentName = ListMatcher.getEnterpriseName();

			// 10,9,8,7,6,5,4,3,2,1, big parent
			if ((parentUid != -1) && (gaiImportLine.getParent10() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent10(), parentUid, parentName);
				parentName = gaiImportLine.getParent10();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent9() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent9(), parentUid, parentName);
				parentName = gaiImportLine.getParent9();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent8() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent8(), parentUid, parentName);
				parentName = gaiImportLine.getParent8();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent7() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent7(), parentUid, parentName);
				parentName = gaiImportLine.getParent7();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent6() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent6(), parentUid, parentName);
				parentName = gaiImportLine.getParent6();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent5() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent5(), parentUid, parentName);
				parentName = gaiImportLine.getParent5();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent4() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent4(), parentUid, parentName);
				parentName = gaiImportLine.getParent4();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent3() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent3(), parentUid, parentName);
				parentName = gaiImportLine.getParent3();
			}

			if ((parentUid != -1) && (gaiImportLine.getParent2() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent2(), parentUid, parentName);
				parentName = gaiImportLine.getParent2();
			}

			// The important one.

			if ((parentUid != -1) && (gaiImportLine.getParent1() != null))
			{
				parentUid = addGroup(gaiImportLine.getParent1(), parentUid, parentName);
				if (parentUid != -1)
				{
					if (logging.getInstance().pmedReady())
					{
						logging.getInstance().pmed(IdGroupRequest.operationName, "importEmailObject", "OK: Added email record (" + gaiImportLine.toString() + ")");
					}

					// Keyed by the resolved level-1 uid, which the cache makes the same for
					// repeated paths, so two lines naming one group keep only the later email.
					emailByGroupUid.put(parentUid, gaiImportLine.getEmail());
				}
				else
				{
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(
								operationName,
								"importEmailObject",
								"ERROR: Could not add email (" + gaiImportLine.toString() + ") with email(" + gaiImportLine.getEmail() + ") to parent (" + parentName + ").");
					}
				}
			}
			else
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(
							operationName,
							"importEmailObject",
							"ERROR: Importing (" + gaiImportLine.toString() + "). parent UID(" + parentUid + ")" + ", parent NAME (" + parentName + ").");
				}
			}
		}
		else
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(operationName, "importEmailObject", "ERROR: Importing (" + gaiImportLine.toString() + "). Email is null.");
			}
		}
	}

	/**
	 * Returns the uid of groupName under parentUid, or -1 for a null name or when no new uid can
	 * be had. Lookup goes through the batch cache, then ListMatcher.findEntryInGroup, then
	 * ListMatcher.getRevision for a fresh uid, and each step runs only if the one before it
	 * missed.
	 */
	public long addGroup(String groupName, long parentUid, String parentName)
	{
		long groupUid = -1;

		if (groupName != null)
		{
			// We found you. Set a uid and return it.
			long queuedGroupUid = findGroupUid(groupName, parentUid);
			// A cache hit returns without touching or queuing again, so only the first successful
			// lookup of a name under a parent has side effects.
			if (queuedGroupUid != -1)
			{
				groupUid = queuedGroupUid;
			}
			else
			{
				PolicyKey entryInGroup = ListMatcher.findEntryInGroup(groupName, parentUid);
				if (entryInGroup != null)
				{
					// The existing uid is returned unchanged, and nothing is queued for creation.
					groupUid = entryInGroup.getUid();

					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(
								IdGroupRequest.operationName,
								"addGroup",
								"Group (" + groupName + ") with parent (" + parentUid + ") already exists with uid(" + groupUid + ").");
					}

					// We found it. Add it to the list of things to keep
					queueTouch(entryInGroup);
					// And cache it for next time.
					uidByParentAndName.put(parentUid + "^" + groupName, groupUid);
				}
				else
				{
					// A -1 from getRevision is treated as the groups limit. The name is not
					// cached, so each later line naming it asks again.
					groupUid = ListMatcher.getRevision();
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(IdGroupRequest.operationName, "addGroup", "For group (" + groupName + ") assign uid of ( " + groupUid + ")");
					}

					if (groupUid != -1)
					{
						// Caching before queuing lets later lines under the same parent reuse this
						// uid. Children of this new group are then queued with its uid as their
						// parent key.
						uidByParentAndName.put(parentUid + "^" + groupName, groupUid);

						// This is a new object. Add a new record to the report row.
						GaiRecord reportRow = new GaiRecord();
						reportRow.put("uid", "" + groupUid);
						reportRow.put("name", groupName);
						reportRow.put("parentName", parentName);
						reportRow.put("parentUid", "" + parentUid);
						reportRow.put("line", "-1");

						queueCreation(parentUid, reportRow);
					}
					else
					{
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(
									IdGroupRequest.operationName,
									"addGroup",
									"WARNING: Groups limit reached (" + groupName + "), add to parent (" + parentUid + ")");
						}
					}
				}
			}
		}
		else
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(IdGroupRequest.operationName, "addGroup", "WARNING: Group name is null, disregard entry.");
			}
		}

		return groupUid;
	}

	/**
	 * Queues an ID. A name not in the StaticRegistry table becomes a creation record under
	 * parentUid; a known one is updated in place and then either touched or queued for a move. In
	 * both cases the name is added to the queued set.
	 */
	public void addUser(String userName, String fullname, long parentUid, String parentName, String blockPolicy, String emailAddress)
	{
		// 0 is the uid written into new ID records; step 3 of run treats "0" as an ID.
		long userUid = 0;
		// A null full name becomes "-". This gives every new record a full name and keeps the
		// fullname.equals comparison below from being called on null.
		if (fullname == null)
		{
			fullname = "-";
		}

		PolicyKey userKey = StaticRegistry.getInstance().getTable().findByKey((Object) userName);

		if (userKey == null)
		{
			// This is a new object. Add a new record to the report row.
			GaiRecord reportRow = new GaiRecord();
			reportRow.put("uid", "" + userUid);
			reportRow.put("name", userName);
			reportRow.put("parentName", parentName);
			reportRow.put("parentUid", "" + parentUid);
			reportRow.put("fullname", fullname);
			if (emailAddress != null)
			{
				reportRow.put("emailAddress", emailAddress);
			}
			if (blockPolicy != null)
			{
				// filterUid survives inheritance in run, where it is restored and then assigned to
				// BLOCK when the record is created.
				reportRow.put("filterUid", blockPolicy);
			}
			reportRow.put("line", "-1");

			queueCreation(parentUid, reportRow);
		}
		else
		{
			if (!fullname.equals(userKey.getFullname()))
			{
				userKey.setFullname(fullname);
			}

			if (blockPolicy != null)
			{
				userKey.setFilterUid(blockPolicy);
				// An existing ID gets its BLOCK assignment at import time under its current parent
				// uid, before any queued move runs.
				PolicyRegistry.getInstance().assignUser("BLOCK", userKey.getFilterUid(), userKey.getName(), "" + userKey.getParentUid());
			}

			if (emailAddress != null)
			{
				userKey.setEmailAddress(emailAddress);
			}

			// Now for an move.
			if ((userKey.getParentUid() == parentUid) || (userKey.getParentUid() == ListMatcher.getVipId()))
			{
				// No move, take no action.
				queueTouch(userKey);
			}
			else
			{
				// Reached only when the ID's parent differs from parentUid and is not the VIP
				// group id. An ID under the VIP group is only touched and stays where it is, even
				// if the line names another parent. The moved key is not touched here.
				queueMove(parentUid, userKey.toProperties());
			}
		}

		queuedUserNames.add(userName);
	}

	/**
	 * Reads only the batch cache, so it returns -1 for a group that exists but has not yet been
	 * resolved through addGroup in this batch.
	 */
	public long findGroupUid(String groupName, long parentUid)
	{
		long uid = -1;

		String reference = parentUid + "^" + groupName;
		Long cachedUid = uidByParentAndName.get(reference);
		uid = cachedUid == null ? -1 : cachedUid.longValue();

		return uid;
	}

	public boolean isUserQueued(String userName)
	{
		return queuedUserNames.contains(userName);
	}

	/**
	 * Appends to the list for parentUid, creating the list on first use, so records keep the order
	 * in which they were queued.
	 */
	public final void queueCreation(Long parentUid, GaiRecord reportRow)
	{
		List<GaiRecord> createdForGroup = pendingCreations.get(parentUid);
		if (createdForGroup == null)
		{
			createdForGroup = new ArrayList<GaiRecord>();
			pendingCreations.put(parentUid, createdForGroup);
		}
		createdForGroup.add(reportRow);
	}

	/**
	 * Uses the same grouping as queueCreation, but fills the move queue.
	 */
	public final void queueMove(Long parentUid, GaiRecord reportRow)
	{
		List<GaiRecord> createdForGroup = pendingMoves.get(parentUid);
		if (createdForGroup == null)
		{
			createdForGroup = new ArrayList<GaiRecord>();
			pendingMoves.put(parentUid, createdForGroup);
		}
		createdForGroup.add(reportRow);
	}

	/**
	 * Duplicate adds collapse only as far as PolicyKey's equals and hashCode allow, since the
	 * field is a HashSet.
	 */
	public final void queueTouch(PolicyKey policyKey)
	{
		touchedPrincipals.add(policyKey);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter what run will do.
	 */
	public final Map<Long, List<GaiRecord>> getPendingCreations()
	{
		return pendingCreations;
	}

	public final Map<Long, List<GaiRecord>> getPendingMoves()
	{
		return pendingMoves;
	}

	/**
	 * Also returns the live set, which run clears after use.
	 */
	public final Set<PolicyKey> getTouchedPrincipals()
	{
		return touchedPrincipals;
	}

	public void importUser(GaiImportLine gaiImportLine)
	{
		importObject(gaiImportLine);
	}

	public void importEmail(GaiImportLine gaiImportLine)
	{
		importEmailObject(gaiImportLine);
	}

	public void logImportPlan()
	{
		toProfiling();
	}

	/**
	 * Set this before importing, because importObject reads the flag for each line and run reads
	 * it again.
	 */
	public final void setPreviewOnly(boolean previewOnly)
	{
		this.previewOnly = previewOnly;
	}

}
