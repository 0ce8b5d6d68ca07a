-- The bundled data set (built into assets/data_sets/default.lmds by the build: sqlite3 < this file).
-- Base schema at user_version 0: LpmDatabase.onCreate runs onUpgrade(0 -> 8) on first open, which
-- adds the coach columns, news.date_txt/is_hidden, club_history, negotiations and the views
-- view_advertisements, view_coaches_info and view_team_tpvs; none of those is created here.
-- Money: cents in companies.*_share_price, transactions.price_bought, money_hstory.value, the money
-- columns of infrastructures and MoneyLoan news.amount; whole units elsewhere.
BEGIN TRANSACTION;

CREATE TABLE misc (key TEXT PRIMARY KEY NOT NULL, value_real REAL, value_text TEXT);
CREATE TABLE countries (_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE coaches (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,
  type INTEGER NOT NULL DEFAULT 3, salary INTEGER NOT NULL DEFAULT 0);
-- league: 1..N domestic league, 0 foreign or special team
CREATE TABLE teams (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, league INTEGER NOT NULL,
  _group INTEGER NOT NULL DEFAULT 1, ref_country_id INTEGER NOT NULL, ref_coach_id INTEGER,
  already_selected INTEGER NOT NULL DEFAULT 0, was_my_team INTEGER NOT NULL DEFAULT 0);
-- player_kind: 1 goalkeeper, 2 defender, 3 midfielder, 4 forward; on_sale: 0 no, 1 transfer, 2 loan
CREATE TABLE team_players (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,
  ref_team_id INTEGER NOT NULL, ref_country_id INTEGER NOT NULL,
  player_kind INTEGER NOT NULL, birth_year INTEGER NOT NULL,
  speed INTEGER NOT NULL, pass INTEGER NOT NULL, shot INTEGER NOT NULL, dribble INTEGER NOT NULL,
  tackling INTEGER NOT NULL, fair_play INTEGER NOT NULL, resistance INTEGER NOT NULL,
  form INTEGER NOT NULL,
  status INTEGER NOT NULL DEFAULT 0, pause_count INTEGER NOT NULL DEFAULT 0,
  on_sale INTEGER NOT NULL DEFAULT 0, price INTEGER NOT NULL DEFAULT 0,
  price_factor INTEGER NOT NULL DEFAULT 100,
  is_loaned INTEGER NOT NULL DEFAULT 0, ref_loaned_team_id INTEGER NOT NULL DEFAULT 0,
  loan_time INTEGER NOT NULL DEFAULT 0,
  contract_duration INTEGER NOT NULL DEFAULT 1, contract_monthly_cost INTEGER NOT NULL DEFAULT 0,
  contract_base_requirements TEXT, contract_acceptable_requirements TEXT,
  goals_scored INTEGER NOT NULL DEFAULT 0, games_count INTEGER NOT NULL DEFAULT 0,
  yellows_count INTEGER NOT NULL DEFAULT 0);
CREATE TABLE companies (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,
  current_share_price INTEGER NOT NULL, min_share_price INTEGER NOT NULL,
  max_share_price INTEGER NOT NULL, last_change_percent REAL NOT NULL DEFAULT 0,
  max_share_price_change INTEGER NOT NULL DEFAULT 5, share_prices TEXT NOT NULL,
  is_sponsor INTEGER NOT NULL DEFAULT 0, loan_request INTEGER NOT NULL DEFAULT 0);
-- kind: NewsManager.NewsKind ordinal; status: NewsStatus ordinal (money loans)
CREATE TABLE news (_id INTEGER PRIMARY KEY, kind INTEGER NOT NULL, news_content TEXT,
  ref_company_id INTEGER, ref_player_id INTEGER, ref_team_id INTEGER,
  amount INTEGER NOT NULL DEFAULT 0, interest INTEGER NOT NULL DEFAULT 0,
  duration INTEGER NOT NULL DEFAULT 0, remaining_duration INTEGER NOT NULL DEFAULT 0,
  capacity INTEGER NOT NULL DEFAULT 0, offer_kind INTEGER NOT NULL DEFAULT 0,
  misc_int INTEGER NOT NULL DEFAULT 0, is_executed INTEGER NOT NULL DEFAULT 0,
  status INTEGER NOT NULL DEFAULT 0);
-- interest in hundredths of a percent
CREATE TABLE credits (_id INTEGER PRIMARY KEY, ref_bank_id INTEGER NOT NULL,
  amount INTEGER NOT NULL, duration INTEGER NOT NULL, remaining_duration INTEGER NOT NULL,
  interest INTEGER NOT NULL);
CREATE TABLE transactions (_id INTEGER PRIMARY KEY, ref_company_id INTEGER NOT NULL,
  price_bought INTEGER NOT NULL, count INTEGER NOT NULL);
CREATE TABLE requirements (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, cost INTEGER NOT NULL,
  category INTEGER NOT NULL, every_month INTEGER NOT NULL DEFAULT 0);
-- category: 1 general, 2 transportation, 3 hotel; profit_kind: 1 none, 2 on monthly investment,
-- 3 on crowd; impact_wWhen_visitor is spelt as LpmDatabase.queryInfrastructures reads it
CREATE TABLE infrastructures (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,
  category INTEGER NOT NULL, profit_kind INTEGER NOT NULL DEFAULT 1,
  initial_cost INTEGER NOT NULL DEFAULT 0, month_cost INTEGER NOT NULL DEFAULT 0,
  impact_on_crowd REAL NOT NULL DEFAULT 1, impact_on_training REAL NOT NULL DEFAULT 1,
  impact_on_team_strength REAL NOT NULL DEFAULT 1, impact_on_healing REAL NOT NULL DEFAULT 1,
  crowd_profit_factor REAL NOT NULL DEFAULT 0,
  crowd_profit_single_amount INTEGER NOT NULL DEFAULT 0,
  security_factor REAL NOT NULL DEFAULT 0, max_month_investment INTEGER NOT NULL DEFAULT 0,
  impact_when_host INTEGER NOT NULL DEFAULT 0, impact_wWhen_visitor INTEGER NOT NULL DEFAULT 0,
  cost_per_match_when_host INTEGER NOT NULL DEFAULT 0,
  cost_per_match_when_visitor INTEGER NOT NULL DEFAULT 0,
  is_installed INTEGER NOT NULL DEFAULT 0, month_investment INTEGER NOT NULL DEFAULT 0);
-- ref_competition_stage_id: calendar stage Id, -1 for a friendly
CREATE TABLE match_infos (_id INTEGER PRIMARY KEY, ref_team_host_id INTEGER NOT NULL,
  ref_team_visitor_id INTEGER NOT NULL,
  goals_scored_host INTEGER NOT NULL DEFAULT 0, goals_scored_visitor INTEGER NOT NULL DEFAULT 0,
  is_performed INTEGER NOT NULL DEFAULT 0, ref_competition_stage_id INTEGER NOT NULL,
  game_number INTEGER NOT NULL, _group INTEGER NOT NULL,
  spectators_count INTEGER NOT NULL DEFAULT 0, is_cancelled INTEGER NOT NULL DEFAULT 0);
CREATE TABLE group_stats (_id INTEGER PRIMARY KEY, ref_team_id INTEGER NOT NULL,
  ref_competition_stage_id INTEGER NOT NULL, _group INTEGER NOT NULL,
  games_count INTEGER NOT NULL DEFAULT 0, points_count INTEGER NOT NULL DEFAULT 0,
  goals_scored INTEGER NOT NULL DEFAULT 0, goals_lost INTEGER NOT NULL DEFAULT 0,
  wins_count INTEGER NOT NULL DEFAULT 0, failures_count INTEGER NOT NULL DEFAULT 0,
  shutouts_count INTEGER NOT NULL DEFAULT 0, current_standing INTEGER NOT NULL DEFAULT 0,
  standings TEXT);
-- event_kind: MatchEventKinds ordinal; is_host 1 or 0
CREATE TABLE match_events (_id INTEGER PRIMARY KEY, ref_match_id INTEGER NOT NULL,
  ref_player_id INTEGER, is_host INTEGER NOT NULL, minute INTEGER NOT NULL,
  event_kind INTEGER NOT NULL);
CREATE TABLE player_stats (_id INTEGER PRIMARY KEY, ref_player_id INTEGER NOT NULL,
  game_no INTEGER, form INTEGER, pass INTEGER, speed INTEGER, shot INTEGER, dribble INTEGER,
  tackling INTEGER, resistance INTEGER, fair_play INTEGER);
-- ref_injury_id: Id in the misc "injuries" list
CREATE TABLE injured_team_players (_id INTEGER PRIMARY KEY, ref_player_id INTEGER NOT NULL,
  ref_injury_id INTEGER NOT NULL);
CREATE TABLE money_hstory (_id INTEGER PRIMARY KEY, value INTEGER NOT NULL, label TEXT);

-- views that the code reads and no code creates
-- money loans (kind 1 = NewsKind.MoneyLoan); the amount is stored in cents and read as whole units
CREATE VIEW view_news_loan AS
  SELECT n._id, n.kind, n.ref_company_id, c.name, n.amount / 100 AS amount, n.interest,
         n.duration, n.remaining_duration, n.is_executed, n.status
  FROM news n INNER JOIN companies c ON n.ref_company_id = c._id
  WHERE n.kind = 1;
-- share purchases, in currency units; change in percent
CREATE VIEW view_transactions AS
  SELECT t._id, t.ref_company_id, c.name, t.count,
         t.price_bought / 100.0 AS v_price_bought,
         t.count * t.price_bought / 100.0 AS v_value_bought,
         c.current_share_price / 100.0 AS v_current_price,
         t.count * c.current_share_price / 100.0 AS v_value_current,
         (c.current_share_price - t.price_bought) * 100.0 / t.price_bought AS change,
         t.count * (c.current_share_price - t.price_bought) / 100.0 AS profit
  FROM transactions t INNER JOIN companies c ON t.ref_company_id = c._id;
-- injured players of my team (misc my_team_id)
CREATE VIEW view_injured AS
  SELECT p._id, p.player_kind, p.name, p.birth_year, p.pause_count, p.status, p.ref_team_id,
         i.ref_injury_id
  FROM injured_team_players i INNER JOIN team_players p ON i.ref_player_id = p._id
  WHERE p.ref_team_id = (SELECT value_real FROM misc WHERE key = 'my_team_id');
CREATE VIEW view_match_events AS
  SELECT e._id, e.ref_match_id, e.is_host, e.minute, e.event_kind, e.ref_player_id, p.name
  FROM match_events e LEFT JOIN team_players p ON e.ref_player_id = p._id;

CREATE INDEX idx_team_players_team ON team_players (ref_team_id);
CREATE INDEX idx_match_infos_stage ON match_infos (ref_competition_stage_id, game_number, _group);

-- ---- world ----
INSERT INTO countries (_id, name) VALUES (1, 'Homeland'), (2, 'Northland'), (3, 'Eastland'), (4, 'Unknown');

-- coach 1 is the unknown coach (misc coach_unknown_id) of the special teams; 22..29 have no team
INSERT INTO coaches (_id, name, type, salary) VALUES
  (1, 'Unknown coach', 3, 0),
  (2, 'Ian Thorley', 2, 0),
  (3, 'Eric Dunmore', 4, 0),
  (4, 'Carl Brindle', 3, 0),
  (5, 'Ben Salter', 4, 0),
  (6, 'Ian Redfern', 3, 0),
  (7, 'Frank Ellery', 4, 0),
  (8, 'Gary Salter', 3, 0),
  (9, 'Ray Holloway', 3, 0),
  (10, 'Frank Quarrie', 3, 0),
  (11, 'Ian Calder', 3, 0),
  (12, 'Ray Yeoman', 4, 0),
  (13, 'Ben Fenwick', 1, 0),
  (14, 'Magne Fjordal', 3, 0),
  (15, 'Knut Fjordal', 3, 0),
  (16, 'Arne Grindheim', 2, 0),
  (17, 'Odd Dalvik', 2, 0),
  (18, 'Kazik Gorlak', 4, 0),
  (19, 'Danek Mirek', 4, 0),
  (20, 'Teo Orlin', 4, 0),
  (21, 'Ivo Jasnov', 5, 0),
  (22, 'Carl Wardle', 1, 0),
  (23, 'Feliks Novak', 2, 0),
  (24, 'Ben Yeoman', 3, 0),
  (25, 'Jack Gilbey', 4, 0),
  (26, 'Ray Oakes', 5, 0),
  (27, 'Jarek Korvin', 2, 0),
  (28, 'Gavril Dobrov', 3, 0),
  (29, 'Oliver Dalby', 4, 0);

-- league 1 = ids 1..6, league 2 = ids 7..12 (Homeland); league 0 = foreign and special teams
INSERT INTO teams (_id, name, league, _group, ref_country_id, ref_coach_id) VALUES
  (1, 'Riverside FC', 1, 1, 1, 2),
  (2, 'Oakfield United', 1, 1, 1, 3),
  (3, 'Hillport Town', 1, 1, 1, 4),
  (4, 'Stonebridge Athletic', 1, 1, 1, 5),
  (5, 'Millbrook Rovers', 1, 1, 1, 6),
  (6, 'Westvale City', 1, 1, 1, 7),
  (7, 'Lakeside Albion', 2, 1, 1, 8),
  (8, 'Redcliff Wanderers', 2, 1, 1, 9),
  (9, 'Ashford Borough', 2, 1, 1, 10),
  (10, 'Northgate Sporting', 2, 1, 1, 11),
  (11, 'Elmwood Rangers', 2, 1, 1, 12),
  (12, 'Harbour Town', 2, 1, 1, 13),
  (13, 'Nordby IF', 0, 1, 2, 14),
  (14, 'Fjellvik BK', 0, 1, 2, 15),
  (15, 'Skarholm FK', 0, 1, 2, 16),
  (16, 'Vestera SK', 0, 1, 2, 17),
  (17, 'Dravin Sport', 0, 1, 3, 18),
  (18, 'Kolvar Unia', 0, 1, 3, 19),
  (19, 'Pelsk Stal', 0, 1, 3, 20),
  (20, 'Vornik Dynamo', 0, 1, 3, 21),
  (21, 'Free agents', 0, 1, 4, 1),
  (22, 'Retired players', 0, 1, 4, 1),
  (23, 'Unknown team', 0, 1, 4, 1);

INSERT INTO team_players (_id, name, ref_team_id, ref_country_id, player_kind, birth_year, speed, pass, shot, dribble, tackling, fair_play, resistance, form, contract_duration, contract_monthly_cost, on_sale, price) VALUES
  (1, 'Tom Ellery', 1, 1, 1, 2008, 82, 67, 69, 67, 73, 78, 75, 73, 3, 12200, 0, 0),
  (2, 'Will Oakes', 1, 1, 1, 2008, 62, 60, 65, 77, 75, 66, 78, 72, 3, 11500, 0, 0),
  (3, 'Will Varley', 1, 1, 2, 1999, 64, 67, 75, 72, 70, 73, 74, 72, 4, 11800, 0, 0),
  (4, 'Harry Oakes', 1, 1, 2, 1990, 72, 79, 74, 68, 68, 67, 78, 77, 2, 12100, 0, 0),
  (5, 'Sam Barrow', 1, 1, 2, 1999, 57, 67, 71, 69, 61, 73, 83, 50, 3, 11400, 0, 0),
  (6, 'Mark Gilbey', 1, 1, 2, 2002, 68, 68, 64, 73, 81, 69, 73, 74, 1, 11800, 0, 0),
  (7, 'Ulv Aasmark', 1, 2, 2, 2003, 60, 72, 58, 74, 71, 65, 78, 76, 4, 11300, 0, 0),
  (8, 'Ray Thorley', 1, 1, 3, 1998, 61, 76, 76, 63, 69, 80, 74, 73, 3, 11900, 0, 0),
  (9, 'Tom Farrant', 1, 1, 3, 2002, 63, 61, 66, 68, 67, 68, 73, 56, 3, 11000, 0, 0),
  (10, 'Gary Quarrie', 1, 1, 3, 1990, 71, 59, 65, 77, 77, 65, 70, 64, 3, 11500, 0, 0),
  (11, 'Jack Redfern', 1, 1, 3, 2005, 69, 69, 84, 77, 71, 62, 70, 67, 3, 12000, 0, 0),
  (12, 'Carl Jessop', 1, 1, 3, 1996, 65, 63, 74, 72, 72, 79, 73, 62, 4, 11900, 0, 0),
  (13, 'Harry Eastham', 1, 1, 4, 2002, 83, 73, 79, 70, 70, 69, 75, 57, 1, 12400, 0, 0),
  (14, 'Feliks Pasek', 1, 3, 4, 1995, 74, 69, 74, 70, 65, 74, 73, 61, 4, 11900, 0, 0),
  (15, 'Kevin Upton', 1, 1, 4, 2009, 72, 68, 67, 75, 68, 74, 67, 80, 1, 11700, 0, 0),
  (16, 'Dan Jessop', 1, 1, 4, 2003, 77, 76, 82, 60, 73, 65, 68, 67, 3, 11900, 0, 0),
  (17, 'Frank Farrant', 2, 1, 1, 1995, 75, 69, 65, 62, 70, 58, 49, 51, 3, 10600, 0, 0),
  (18, 'Leo Yeoman', 2, 1, 1, 2005, 62, 64, 65, 63, 67, 66, 70, 57, 3, 10800, 0, 0),
  (19, 'Harry Thorley', 2, 1, 2, 2003, 65, 71, 64, 78, 64, 74, 78, 78, 3, 11800, 1, 294000),
  (20, 'Paul Eastham', 2, 1, 2, 1989, 58, 68, 62, 65, 56, 70, 74, 69, 4, 10700, 0, 0),
  (21, 'Ben Thorley', 2, 1, 2, 1999, 61, 70, 66, 63, 62, 77, 61, 67, 2, 10900, 0, 0),
  (22, 'Frank Thorley', 2, 1, 2, 2002, 67, 55, 67, 66, 65, 72, 54, 59, 1, 10500, 0, 0),
  (23, 'Odd Eikrem', 2, 2, 2, 2004, 76, 67, 61, 61, 65, 61, 74, 71, 3, 11000, 0, 0),
  (24, 'Kevin Cotterill', 2, 1, 3, 2004, 75, 67, 67, 63, 68, 72, 62, 59, 2, 11200, 0, 0),
  (25, 'Ian Oakes', 2, 1, 3, 2004, 78, 66, 80, 71, 63, 69, 73, 73, 4, 11900, 0, 0),
  (26, 'Harry Dalby', 2, 1, 3, 1990, 66, 75, 67, 66, 67, 67, 59, 54, 4, 11100, 0, 0),
  (27, 'Tom Redfern', 2, 1, 3, 2008, 67, 67, 63, 71, 61, 54, 70, 58, 3, 10700, 1, 245000),
  (28, 'Neil Oakes', 2, 1, 3, 1999, 84, 62, 73, 59, 68, 70, 65, 73, 1, 11400, 0, 0),
  (29, 'Will Marlow', 2, 1, 4, 2003, 62, 69, 67, 52, 74, 80, 77, 77, 2, 11400, 0, 0),
  (30, 'Danek Belarin', 2, 3, 4, 2001, 65, 74, 64, 61, 77, 68, 62, 58, 4, 11200, 0, 0),
  (31, 'Eric Fenwick', 2, 1, 4, 2008, 66, 62, 74, 66, 73, 77, 70, 66, 4, 11600, 0, 0),
  (32, 'Adam Dalby', 2, 1, 4, 2006, 66, 69, 65, 69, 75, 61, 58, 56, 1, 11000, 0, 0),
  (33, 'Adam Calder', 3, 1, 1, 2007, 72, 60, 71, 63, 63, 68, 54, 78, 4, 10600, 0, 0),
  (34, 'Gary Ingram', 3, 1, 1, 2001, 71, 77, 71, 69, 62, 62, 59, 69, 4, 11200, 0, 0),
  (35, 'Harry Quarrie', 3, 1, 2, 2005, 67, 62, 57, 72, 64, 59, 74, 68, 1, 10800, 0, 0),
  (36, 'Tom Wardle', 3, 1, 2, 1989, 72, 62, 59, 69, 69, 57, 77, 62, 1, 11000, 0, 0),
  (37, 'Kevin Quarrie', 3, 1, 2, 2003, 81, 75, 67, 75, 67, 71, 64, 71, 4, 11900, 0, 0),
  (38, 'Carl Upton', 3, 1, 2, 1994, 73, 62, 59, 69, 65, 69, 66, 60, 2, 11000, 0, 0),
  (39, 'Rune Eikrem', 3, 2, 2, 1996, 68, 62, 62, 77, 84, 59, 65, 51, 1, 11300, 0, 0),
  (40, 'Ian Ingram', 3, 1, 3, 2000, 58, 70, 57, 70, 70, 63, 60, 71, 4, 10600, 0, 0),
  (41, 'Frank Dalby', 3, 1, 3, 2002, 67, 70, 64, 67, 66, 64, 74, 77, 1, 11200, 0, 0),
  (42, 'Gary Kendrick', 3, 1, 3, 1989, 62, 69, 66, 57, 71, 64, 66, 71, 1, 10800, 0, 0),
  (43, 'Mark Eastham', 3, 1, 3, 1996, 69, 65, 64, 77, 65, 59, 58, 54, 4, 10800, 0, 0),
  (44, 'Eric Brindle', 3, 1, 3, 1994, 65, 66, 62, 71, 72, 68, 72, 76, 3, 11300, 0, 0),
  (45, 'Oliver Eastham', 3, 1, 4, 2003, 54, 74, 69, 67, 58, 68, 64, 69, 2, 10700, 0, 0),
  (46, 'Radek Hrubin', 3, 3, 4, 1998, 81, 64, 51, 72, 56, 62, 71, 66, 1, 10800, 0, 0),
  (47, 'Mark Dunmore', 3, 1, 4, 2009, 58, 64, 70, 69, 68, 59, 66, 66, 2, 10700, 0, 0),
  (48, 'Ian Ellery', 3, 1, 4, 1995, 66, 75, 59, 65, 64, 63, 67, 64, 4, 10900, 0, 0),
  (49, 'Kevin Dunmore', 4, 1, 1, 1998, 67, 72, 56, 63, 62, 60, 65, 57, 1, 10500, 0, 0),
  (50, 'Harry Marlow', 4, 1, 1, 2006, 53, 51, 63, 67, 60, 62, 66, 66, 1, 9900, 0, 0),
  (51, 'Gary Ellery', 4, 1, 2, 1999, 60, 63, 65, 59, 58, 63, 64, 53, 2, 10200, 0, 0),
  (52, 'Jack Upton', 4, 1, 2, 1989, 63, 64, 69, 65, 67, 63, 67, 56, 2, 10800, 0, 0),
  (53, 'Dan Farrant', 4, 1, 2, 2006, 65, 65, 57, 68, 65, 64, 75, 58, 1, 10900, 0, 0),
  (54, 'Ian Eastham', 4, 1, 2, 2000, 51, 62, 71, 64, 69, 68, 58, 76, 4, 10400, 0, 0),
  (55, 'Finn Lundvik', 4, 2, 2, 2002, 65, 64, 60, 53, 59, 52, 59, 56, 3, 9600, 0, 0),
  (56, 'Eric Quarrie', 4, 1, 3, 1998, 61, 63, 71, 82, 72, 57, 63, 66, 2, 11100, 0, 0),
  (57, 'Eric Pennock', 4, 1, 3, 2004, 73, 59, 65, 58, 66, 61, 61, 67, 2, 10400, 0, 0),
  (58, 'Jack Farrant', 4, 1, 3, 1989, 61, 68, 62, 65, 69, 70, 69, 78, 3, 11000, 0, 0),
  (59, 'Neil Brindle', 4, 1, 3, 1995, 59, 63, 66, 57, 55, 48, 64, 59, 4, 9600, 0, 0),
  (60, 'Harry Farrant', 4, 1, 3, 1995, 70, 58, 63, 55, 52, 63, 64, 58, 3, 10000, 1, 216000),
  (61, 'Kevin Gilbey', 4, 1, 4, 2008, 64, 59, 64, 62, 48, 76, 77, 55, 1, 10600, 1, 245000),
  (62, 'Vadim Rybin', 4, 3, 4, 2000, 65, 64, 56, 58, 75, 59, 66, 50, 3, 10400, 0, 0),
  (63, 'Tom Brindle', 4, 1, 4, 2007, 57, 57, 61, 59, 58, 59, 58, 78, 4, 9600, 0, 0),
  (64, 'Harry Brindle', 4, 1, 4, 2008, 56, 67, 61, 65, 62, 62, 68, 53, 2, 10400, 0, 0),
  (65, 'Tom Upton', 5, 1, 1, 2005, 53, 55, 57, 63, 64, 65, 69, 69, 2, 10000, 0, 0),
  (66, 'Eric Cotterill', 5, 1, 1, 1995, 56, 62, 70, 73, 57, 64, 55, 56, 1, 10300, 0, 0),
  (67, 'Dan Gilbey', 5, 1, 2, 1994, 64, 63, 67, 85, 66, 56, 63, 64, 3, 11000, 0, 0),
  (68, 'Dan Quarrie', 5, 1, 2, 1990, 55, 65, 57, 41, 65, 66, 63, 55, 3, 9600, 0, 0),
  (69, 'Ray Marlow', 5, 1, 2, 2003, 63, 51, 64, 62, 60, 58, 64, 56, 1, 9900, 0, 0),
  (70, 'Paul Ellery', 5, 1, 2, 1998, 58, 65, 59, 60, 57, 54, 63, 80, 3, 9700, 0, 0),
  (71, 'Ulv Lundvik', 5, 2, 2, 2005, 56, 59, 56, 61, 56, 58, 63, 60, 2, 9600, 0, 0),
  (72, 'Tom Yeoman', 5, 1, 3, 1998, 54, 59, 65, 63, 70, 65, 59, 76, 2, 10200, 0, 0),
  (73, 'Eric Farrant', 5, 1, 3, 1999, 63, 72, 64, 58, 70, 57, 60, 69, 4, 10500, 0, 0),
  (74, 'Sam Farrant', 5, 1, 3, 1990, 52, 63, 49, 67, 49, 53, 56, 52, 3, 9100, 0, 0),
  (75, 'Ian Barrow', 5, 1, 3, 2002, 57, 72, 51, 58, 62, 74, 56, 68, 4, 10100, 0, 0),
  (76, 'Adam Fenwick', 5, 1, 3, 2006, 60, 56, 64, 57, 68, 59, 62, 56, 4, 10000, 0, 0),
  (77, 'Oliver Fenwick', 5, 1, 4, 2006, 53, 63, 60, 68, 60, 56, 70, 63, 1, 10100, 0, 0),
  (78, 'Kazik Korvin', 5, 3, 4, 2006, 61, 68, 72, 60, 59, 72, 59, 79, 3, 10600, 0, 0),
  (79, 'Carl Barrow', 5, 1, 4, 2008, 66, 64, 73, 56, 57, 52, 71, 50, 1, 10300, 0, 0),
  (80, 'Will Ingram', 5, 1, 4, 2007, 68, 59, 70, 57, 53, 70, 66, 51, 4, 10400, 0, 0),
  (81, 'Ray Gilbey', 6, 1, 1, 2002, 64, 59, 60, 64, 59, 61, 70, 60, 1, 10300, 0, 0),
  (82, 'Eric Jessop', 6, 1, 1, 1996, 52, 47, 68, 61, 75, 55, 65, 77, 4, 9900, 0, 0),
  (83, 'Tom Salter', 6, 1, 2, 2007, 67, 71, 54, 65, 60, 56, 46, 62, 4, 9800, 0, 0),
  (84, 'Ben Dunmore', 6, 1, 2, 1989, 57, 54, 65, 58, 50, 69, 56, 69, 1, 9600, 0, 0),
  (85, 'Frank Calder', 6, 1, 2, 2008, 61, 56, 61, 73, 56, 43, 52, 72, 2, 9400, 0, 0),
  (86, 'Dan Oakes', 6, 1, 2, 2002, 58, 63, 70, 58, 59, 49, 58, 72, 4, 9700, 0, 0),
  (87, 'Finn Berglund', 6, 2, 2, 2001, 61, 61, 51, 55, 52, 61, 57, 61, 4, 9300, 0, 0),
  (88, 'Jack Barrow', 6, 1, 3, 1999, 68, 72, 70, 62, 55, 64, 54, 65, 3, 10500, 0, 0),
  (89, 'Leo Pennock', 6, 1, 3, 1996, 52, 58, 52, 49, 65, 56, 60, 53, 2, 9100, 0, 0),
  (90, 'Neil Kendrick', 6, 1, 3, 1990, 69, 56, 55, 61, 68, 56, 64, 51, 4, 10100, 0, 0),
  (91, 'Paul Quarrie', 6, 1, 3, 1999, 60, 59, 48, 54, 59, 57, 54, 51, 2, 9100, 0, 0),
  (92, 'Leo Varley', 6, 1, 3, 1998, 57, 52, 63, 49, 54, 57, 63, 67, 3, 9200, 0, 0),
  (93, 'Neil Dunmore', 6, 1, 4, 1999, 61, 66, 55, 66, 59, 51, 65, 52, 2, 9900, 0, 0),
  (94, 'Lev Belarin', 6, 3, 4, 1994, 61, 61, 58, 68, 48, 63, 62, 77, 1, 9900, 0, 0),
  (95, 'Neil Lockley', 6, 1, 4, 2007, 56, 71, 65, 50, 48, 60, 50, 80, 2, 9300, 0, 0),
  (96, 'Leo Marlow', 6, 1, 4, 1999, 59, 56, 60, 56, 48, 62, 69, 58, 4, 9600, 0, 0),
  (97, 'Adam Thorley', 7, 1, 1, 1995, 52, 58, 55, 62, 54, 59, 59, 59, 1, 5200, 0, 0),
  (98, 'Mark Norbury', 7, 1, 1, 2004, 56, 62, 61, 52, 66, 54, 67, 55, 3, 5400, 0, 0),
  (99, 'Dan Fenwick', 7, 1, 2, 2000, 60, 58, 64, 50, 64, 55, 48, 62, 1, 5200, 0, 0),
  (100, 'Oliver Ashdown', 7, 1, 2, 1990, 54, 64, 50, 68, 59, 58, 55, 67, 2, 5300, 0, 0),
  (101, 'Will Norbury', 7, 1, 2, 1998, 51, 54, 56, 54, 57, 55, 55, 60, 4, 4900, 0, 0),
  (102, 'Ray Garside', 7, 1, 2, 1993, 54, 50, 52, 54, 53, 58, 64, 59, 2, 5000, 0, 0),
  (103, 'Magne Dalvik', 7, 2, 2, 2006, 56, 59, 63, 42, 62, 52, 54, 55, 3, 5000, 0, 0),
  (104, 'Leo Quarrie', 7, 1, 3, 2002, 43, 50, 59, 59, 64, 51, 48, 57, 2, 4800, 0, 0),
  (105, 'Ray Dalby', 7, 1, 3, 2008, 65, 62, 61, 59, 56, 53, 57, 51, 3, 5400, 0, 0),
  (106, 'Ray Farrant', 7, 1, 3, 1990, 54, 52, 64, 52, 59, 52, 55, 59, 2, 5000, 0, 0),
  (107, 'Sam Dunmore', 7, 1, 3, 1995, 57, 59, 59, 57, 64, 60, 66, 69, 1, 5500, 0, 0),
  (108, 'Oliver Kendrick', 7, 1, 3, 1999, 55, 60, 52, 62, 59, 48, 65, 57, 2, 5200, 0, 0),
  (109, 'Kevin Lockley', 7, 1, 4, 2000, 53, 65, 62, 46, 63, 65, 51, 62, 3, 5200, 0, 0),
  (110, 'Vadim Varga', 7, 3, 4, 1996, 58, 53, 61, 51, 40, 50, 59, 60, 3, 4800, 0, 0),
  (111, 'Ben Brindle', 7, 1, 4, 2007, 57, 60, 56, 62, 47, 60, 57, 64, 3, 5200, 0, 0),
  (112, 'Ray Cotterill', 7, 1, 4, 2000, 55, 68, 52, 63, 61, 49, 47, 72, 3, 5100, 0, 0),
  (113, 'Jack Marlow', 8, 1, 1, 2005, 47, 55, 53, 54, 51, 60, 54, 70, 3, 4800, 0, 0),
  (114, 'Ben Ingram', 8, 1, 1, 2008, 51, 61, 58, 45, 51, 56, 54, 76, 2, 4800, 0, 0),
  (115, 'Kevin Wardle', 8, 1, 2, 2008, 59, 61, 52, 60, 52, 51, 56, 68, 4, 5000, 0, 0),
  (116, 'Adam Ingram', 8, 1, 2, 1990, 51, 47, 55, 63, 51, 67, 58, 55, 4, 5100, 0, 0),
  (117, 'Dan Ingram', 8, 1, 2, 1996, 66, 63, 53, 63, 55, 55, 58, 60, 2, 5400, 1, 208000),
  (118, 'Neil Pennock', 8, 1, 2, 1993, 58, 65, 49, 55, 56, 60, 54, 63, 4, 5100, 1, 188000),
  (119, 'Jorn Dalvik', 8, 2, 2, 2007, 61, 46, 55, 59, 63, 54, 50, 55, 1, 5000, 0, 0),
  (120, 'Kevin Garside', 8, 1, 3, 2003, 46, 60, 56, 58, 58, 51, 49, 69, 1, 4900, 0, 0),
  (121, 'Will Ellery', 8, 1, 3, 2001, 56, 57, 57, 59, 49, 57, 62, 76, 1, 5100, 0, 0),
  (122, 'Mark Cotterill', 8, 1, 3, 1989, 46, 48, 60, 56, 59, 54, 55, 50, 2, 4900, 0, 0),
  (123, 'Ian Gilbey', 8, 1, 3, 2007, 53, 52, 43, 48, 58, 60, 59, 74, 3, 4800, 0, 0),
  (124, 'Leo Jessop', 8, 1, 3, 2008, 60, 57, 54, 57, 63, 60, 74, 73, 3, 5500, 0, 0),
  (125, 'Eric Varley', 8, 1, 4, 1997, 48, 53, 65, 55, 57, 57, 53, 53, 1, 5000, 0, 0),
  (126, 'Stas Czermak', 8, 3, 4, 1996, 55, 60, 61, 51, 47, 65, 54, 67, 4, 5100, 0, 0),
  (127, 'Jack Fenwick', 8, 1, 4, 2007, 54, 42, 60, 69, 61, 62, 61, 76, 1, 5300, 0, 0),
  (128, 'Neil Dalby', 8, 1, 4, 2008, 59, 63, 56, 53, 58, 53, 60, 51, 1, 5200, 0, 0),
  (129, 'Leo Farrant', 9, 1, 1, 1995, 42, 48, 48, 48, 62, 55, 45, 73, 1, 4400, 0, 0),
  (130, 'Oliver Barrow', 9, 1, 1, 2005, 52, 61, 57, 59, 52, 56, 50, 63, 4, 5000, 0, 0),
  (131, 'Leo Holloway', 9, 1, 2, 1999, 43, 50, 56, 54, 60, 56, 57, 58, 2, 4800, 0, 0),
  (132, 'Ian Quarrie', 9, 1, 2, 1989, 59, 46, 45, 56, 53, 59, 58, 63, 2, 4800, 0, 0),
  (133, 'Leo Salter', 9, 1, 2, 1993, 52, 63, 56, 47, 44, 46, 48, 61, 2, 4500, 0, 0),
  (134, 'Carl Yeoman', 9, 1, 2, 1994, 50, 57, 55, 58, 50, 45, 44, 61, 4, 4600, 0, 0),
  (135, 'Sindre Tvedt', 9, 2, 2, 1993, 52, 63, 46, 43, 58, 54, 47, 63, 4, 4600, 0, 0),
  (136, 'Tom Jessop', 9, 1, 3, 2006, 63, 58, 56, 57, 50, 56, 63, 53, 1, 5200, 0, 0),
  (137, 'Harry Ashdown', 9, 1, 3, 1995, 53, 52, 58, 50, 53, 58, 46, 51, 1, 4700, 0, 0),
  (138, 'Jack Calder', 9, 1, 3, 1989, 65, 59, 48, 53, 40, 49, 50, 80, 2, 4700, 0, 0),
  (139, 'Ben Holloway', 9, 1, 3, 1996, 56, 51, 51, 60, 57, 56, 54, 54, 2, 5000, 0, 0),
  (140, 'Eric Ellery', 9, 1, 3, 1998, 56, 58, 55, 42, 53, 55, 54, 62, 3, 4800, 0, 0),
  (141, 'Ian Wardle', 9, 1, 4, 1997, 57, 56, 49, 52, 49, 42, 55, 63, 1, 4600, 0, 0),
  (142, 'Lev Dobrov', 9, 3, 4, 2003, 59, 55, 45, 57, 49, 52, 56, 77, 4, 4800, 0, 0),
  (143, 'Ben Lockley', 9, 1, 4, 2009, 53, 61, 51, 50, 49, 61, 53, 58, 1, 4900, 0, 0),
  (144, 'Neil Eastham', 9, 1, 4, 1998, 49, 59, 61, 69, 57, 49, 46, 53, 2, 5000, 0, 0),
  (145, 'Eric Salter', 10, 1, 1, 2007, 48, 60, 48, 39, 49, 53, 51, 55, 1, 4400, 0, 0),
  (146, 'Dan Brindle', 10, 1, 1, 1994, 46, 52, 59, 57, 53, 38, 45, 69, 2, 4500, 0, 0),
  (147, 'Paul Calder', 10, 1, 2, 2008, 62, 46, 54, 44, 46, 64, 47, 66, 3, 4600, 0, 0),
  (148, 'Carl Dalby', 10, 1, 2, 1989, 49, 44, 46, 48, 55, 51, 50, 72, 4, 4400, 0, 0),
  (149, 'Gary Calder', 10, 1, 2, 1995, 54, 45, 43, 45, 48, 52, 42, 61, 3, 4200, 0, 0),
  (150, 'Ray Eastham', 10, 1, 2, 1999, 48, 55, 41, 42, 51, 60, 46, 67, 4, 4400, 0, 0),
  (151, 'Rune Vassbo', 10, 2, 2, 2001, 52, 60, 45, 50, 52, 53, 54, 75, 1, 4700, 0, 0),
  (152, 'Ian Norbury', 10, 1, 3, 2008, 48, 53, 42, 58, 46, 48, 57, 68, 2, 4500, 0, 0),
  (153, 'Sam Wardle', 10, 1, 3, 2002, 56, 47, 43, 44, 62, 61, 51, 70, 4, 4700, 0, 0),
  (154, 'Harry Pennock', 10, 1, 3, 1990, 58, 45, 61, 56, 55, 48, 64, 77, 1, 5000, 0, 0),
  (155, 'Mark Fenwick', 10, 1, 3, 2005, 61, 51, 46, 54, 64, 48, 58, 55, 2, 4900, 0, 0),
  (156, 'Jack Cotterill', 10, 1, 3, 2002, 50, 54, 57, 47, 46, 63, 64, 71, 1, 4900, 0, 0),
  (157, 'Frank Fenwick', 10, 1, 4, 1993, 56, 53, 49, 53, 42, 53, 56, 69, 3, 4600, 0, 0),
  (158, 'Anton Falinski', 10, 3, 4, 2008, 48, 58, 46, 56, 50, 47, 42, 55, 2, 4400, 0, 0),
  (159, 'Sam Holloway', 10, 1, 4, 2008, 49, 51, 35, 47, 50, 50, 59, 61, 2, 4300, 0, 0),
  (160, 'Oliver Pennock', 10, 1, 4, 2006, 54, 54, 47, 42, 54, 56, 54, 62, 2, 4600, 0, 0),
  (161, 'Kevin Eastham', 11, 1, 1, 2004, 50, 44, 41, 46, 58, 51, 40, 51, 3, 4200, 0, 0),
  (162, 'Ben Pennock', 11, 1, 1, 2002, 52, 41, 45, 61, 53, 53, 53, 64, 2, 4600, 0, 0),
  (163, 'Ray Dunmore', 11, 1, 2, 2002, 38, 50, 48, 50, 56, 41, 48, 75, 4, 4200, 0, 0),
  (164, 'Ian Kendrick', 11, 1, 2, 1990, 52, 47, 47, 55, 57, 44, 41, 56, 3, 4400, 0, 0),
  (165, 'Ian Dunmore', 11, 1, 2, 1999, 48, 51, 47, 51, 39, 51, 51, 78, 4, 4300, 1, 138000),
  (166, 'Frank Cotterill', 11, 1, 2, 2001, 56, 52, 51, 50, 50, 55, 59, 65, 3, 4800, 0, 0),
  (167, 'Jorn Isaksen', 11, 2, 2, 1998, 52, 47, 54, 51, 44, 50, 51, 72, 4, 4400, 0, 0),
  (168, 'Leo Norbury', 11, 1, 3, 2003, 57, 45, 50, 40, 51, 39, 51, 60, 1, 4200, 0, 0),
  (169, 'Gary Farrant', 11, 1, 3, 2000, 50, 54, 58, 51, 48, 48, 46, 65, 1, 4500, 0, 0),
  (170, 'Mark Pennock', 11, 1, 3, 1989, 44, 47, 55, 45, 46, 49, 58, 64, 1, 4400, 0, 0),
  (171, 'Paul Gilbey', 11, 1, 3, 2007, 50, 49, 59, 55, 56, 58, 43, 57, 1, 4700, 0, 0),
  (172, 'Frank Redfern', 11, 1, 3, 2000, 54, 55, 42, 50, 44, 35, 65, 75, 4, 4400, 0, 0),
  (173, 'Mark Marlow', 11, 1, 4, 1999, 47, 48, 53, 54, 47, 43, 61, 63, 4, 4500, 1, 150000),
  (174, 'Stas Andrusik', 11, 3, 4, 1998, 54, 51, 62, 48, 47, 46, 44, 79, 3, 4500, 0, 0),
  (175, 'Mark Ashdown', 11, 1, 4, 2007, 53, 49, 60, 51, 45, 59, 45, 51, 2, 4600, 0, 0),
  (176, 'Leo Fenwick', 11, 1, 4, 1993, 56, 51, 60, 59, 45, 57, 45, 65, 1, 4800, 0, 0),
  (177, 'Gary Holloway', 12, 1, 1, 2000, 51, 43, 43, 45, 56, 40, 54, 66, 3, 4200, 0, 0),
  (178, 'Ray Jessop', 12, 1, 1, 1999, 38, 49, 54, 45, 44, 55, 40, 78, 3, 4100, 0, 0),
  (179, 'Gary Fenwick', 12, 1, 2, 2007, 47, 49, 35, 51, 56, 44, 56, 50, 4, 4300, 0, 0),
  (180, 'Tom Ashdown', 12, 1, 2, 1990, 36, 53, 46, 47, 55, 35, 51, 77, 4, 4100, 0, 0),
  (181, 'Paul Wardle', 12, 1, 2, 2003, 52, 43, 53, 49, 42, 48, 49, 64, 1, 4300, 0, 0),
  (182, 'Ray Lockley', 12, 1, 2, 1996, 53, 56, 53, 48, 42, 53, 48, 72, 3, 4500, 0, 0),
  (183, 'Geir Solheim', 12, 2, 2, 1994, 44, 42, 56, 53, 50, 35, 41, 73, 4, 4000, 0, 0),
  (184, 'Neil Jessop', 12, 1, 3, 2008, 51, 52, 40, 45, 45, 46, 43, 69, 3, 4100, 0, 0),
  (185, 'Kevin Jessop', 12, 1, 3, 2000, 49, 49, 52, 51, 51, 39, 53, 56, 1, 4400, 0, 0),
  (186, 'Gary Pennock', 12, 1, 3, 1990, 50, 51, 42, 47, 51, 56, 53, 55, 2, 4500, 0, 0),
  (187, 'Harry Fenwick', 12, 1, 3, 2002, 48, 37, 59, 48, 46, 40, 46, 63, 1, 4100, 0, 0),
  (188, 'Carl Garside', 12, 1, 3, 2008, 56, 52, 40, 63, 42, 52, 48, 65, 1, 4500, 0, 0),
  (189, 'Oliver Yeoman', 12, 1, 4, 2006, 52, 42, 39, 44, 48, 48, 45, 50, 3, 4000, 0, 0),
  (190, 'Oles Varga', 12, 3, 4, 2005, 40, 47, 57, 53, 50, 45, 42, 71, 4, 4200, 0, 0),
  (191, 'Adam Pennock', 12, 1, 4, 2009, 46, 46, 35, 49, 45, 51, 43, 53, 3, 4000, 0, 0),
  (192, 'Frank Oakes', 12, 1, 4, 1994, 56, 44, 58, 47, 58, 49, 43, 53, 4, 4500, 0, 0),
  (193, 'Arne Isaksen', 13, 2, 1, 1999, 63, 81, 82, 80, 68, 80, 75, 72, 3, 11200, 0, 0),
  (194, 'Bjarte Rasmo', 13, 2, 1, 1999, 65, 75, 68, 67, 64, 79, 64, 52, 4, 10200, 0, 0),
  (195, 'Knut Tvedt', 13, 2, 2, 2006, 69, 74, 78, 66, 85, 66, 77, 65, 3, 10900, 0, 0),
  (196, 'Halvar Isaksen', 13, 2, 2, 1989, 63, 63, 73, 70, 73, 71, 69, 62, 3, 10200, 0, 0),
  (197, 'Ulv Berglund', 13, 2, 2, 2005, 69, 82, 70, 70, 68, 65, 71, 67, 2, 10500, 0, 0),
  (198, 'Halvar Haugstad', 13, 2, 2, 1997, 70, 72, 78, 72, 82, 55, 78, 74, 3, 10700, 0, 0),
  (199, 'Bjarte Myrvold', 13, 2, 2, 2001, 60, 70, 70, 75, 68, 77, 78, 59, 4, 10500, 0, 0),
  (200, 'Finn Isaksen', 13, 2, 3, 2000, 77, 76, 80, 73, 66, 72, 79, 55, 2, 11100, 0, 0),
  (201, 'Espen Rasmo', 13, 2, 3, 1993, 82, 65, 74, 65, 74, 70, 79, 72, 2, 10800, 0, 0),
  (202, 'Arne Fjordal', 13, 2, 3, 1989, 69, 85, 76, 69, 68, 79, 69, 66, 1, 10900, 0, 0),
  (203, 'Geir Nordstad', 13, 2, 3, 2003, 64, 77, 74, 76, 78, 67, 79, 74, 4, 10900, 0, 0),
  (204, 'Knut Ostrem', 13, 2, 3, 1997, 63, 83, 79, 73, 67, 74, 71, 78, 4, 10800, 0, 0),
  (205, 'Njal Kjeldsen', 13, 2, 4, 1995, 71, 64, 80, 73, 80, 61, 72, 60, 1, 10600, 0, 0),
  (206, 'Rune Fjordal', 13, 2, 4, 1994, 68, 73, 67, 77, 74, 64, 75, 61, 4, 10500, 0, 0),
  (207, 'Njal Rasmo', 13, 2, 4, 2007, 78, 78, 67, 63, 69, 72, 77, 65, 1, 10700, 0, 0),
  (208, 'Tor Vassbo', 13, 2, 4, 2005, 77, 83, 81, 75, 68, 75, 59, 71, 4, 11000, 0, 0),
  (209, 'Odd Solheim', 14, 2, 1, 2001, 78, 64, 68, 67, 65, 67, 69, 57, 3, 10100, 0, 0),
  (210, 'Rune Grindheim', 14, 2, 1, 1995, 67, 65, 65, 60, 68, 58, 67, 72, 2, 9400, 0, 0),
  (211, 'Njal Myrvold', 14, 2, 2, 2000, 57, 69, 70, 74, 78, 71, 75, 66, 1, 10400, 0, 0),
  (212, 'Finn Solheim', 14, 2, 2, 1989, 71, 63, 70, 82, 66, 81, 71, 66, 4, 10700, 0, 0),
  (213, 'Magne Aasmark', 14, 2, 2, 2004, 73, 66, 67, 71, 75, 74, 65, 60, 2, 10400, 1, 294000),
  (214, 'Tor Solheim', 14, 2, 2, 2005, 49, 65, 68, 60, 68, 71, 66, 61, 1, 9400, 0, 0),
  (215, 'Espen Vassbo', 14, 2, 2, 2004, 54, 64, 71, 75, 78, 71, 71, 65, 4, 10200, 0, 0),
  (216, 'Espen Aasmark', 14, 2, 3, 1995, 65, 74, 73, 68, 61, 64, 67, 55, 4, 9900, 0, 0),
  (217, 'Bjarte Berglund', 14, 2, 3, 1995, 67, 71, 72, 66, 73, 70, 63, 52, 3, 10200, 0, 0),
  (218, 'Finn Fjordal', 14, 2, 3, 1989, 71, 69, 60, 57, 59, 70, 59, 70, 2, 9300, 0, 0),
  (219, 'Lars Fjordal', 14, 2, 3, 1996, 77, 70, 66, 74, 69, 63, 69, 76, 3, 10300, 0, 0),
  (220, 'Njal Tvedt', 14, 2, 3, 1997, 69, 66, 69, 63, 63, 68, 70, 77, 2, 9800, 0, 0),
  (221, 'Rune Haugstad', 14, 2, 4, 2005, 85, 66, 68, 66, 75, 66, 64, 67, 2, 10300, 0, 0),
  (222, 'Bjarte Vassbo', 14, 2, 4, 1993, 63, 59, 72, 71, 62, 72, 69, 52, 2, 9800, 0, 0),
  (223, 'Ulv Yttre', 14, 2, 4, 2007, 68, 66, 64, 72, 63, 67, 70, 57, 3, 9900, 1, 269000),
  (224, 'Arne Berglund', 14, 2, 4, 2006, 72, 68, 68, 57, 75, 71, 58, 79, 1, 9900, 0, 0),
  (225, 'Jorn Haugstad', 15, 2, 1, 2000, 64, 55, 58, 56, 59, 63, 51, 76, 3, 8400, 0, 0),
  (226, 'Ulv Eikrem', 15, 2, 1, 1994, 68, 67, 70, 53, 65, 60, 73, 68, 3, 9600, 0, 0),
  (227, 'Lars Aasmark', 15, 2, 2, 2000, 59, 63, 59, 57, 62, 53, 67, 71, 2, 8800, 0, 0),
  (228, 'Arne Dalvik', 15, 2, 2, 1990, 56, 75, 72, 79, 49, 56, 59, 56, 2, 9300, 0, 0),
  (229, 'Tor Berglund', 15, 2, 2, 1993, 68, 60, 57, 61, 70, 57, 55, 56, 1, 8900, 0, 0),
  (230, 'Knut Yttre', 15, 2, 2, 1997, 72, 59, 70, 64, 53, 65, 68, 60, 2, 9500, 0, 0),
  (231, 'Bjarte Dalvik', 15, 2, 2, 2003, 60, 62, 64, 67, 62, 66, 55, 61, 3, 9100, 0, 0),
  (232, 'Knut Grindheim', 15, 2, 3, 2004, 58, 63, 63, 60, 67, 68, 55, 72, 3, 9100, 0, 0),
  (233, 'Ulv Fjordal', 15, 2, 3, 2001, 69, 78, 77, 63, 59, 63, 57, 57, 3, 9800, 0, 0),
  (234, 'Odd Haugstad', 15, 2, 3, 1989, 53, 63, 61, 72, 66, 67, 67, 62, 3, 9400, 0, 0),
  (235, 'Espen Berglund', 15, 2, 3, 2003, 70, 66, 80, 68, 66, 64, 61, 58, 3, 10000, 0, 0),
  (236, 'Jorn Vassbo', 15, 2, 3, 2005, 60, 62, 69, 66, 60, 66, 61, 64, 2, 9300, 0, 0),
  (237, 'Sindre Dalvik', 15, 2, 4, 2001, 61, 51, 60, 60, 59, 66, 63, 79, 2, 8800, 0, 0),
  (238, 'Geir Kjeldsen', 15, 2, 4, 2002, 56, 51, 64, 68, 60, 65, 68, 76, 3, 9000, 0, 0),
  (239, 'Sindre Grindheim', 15, 2, 4, 2008, 69, 50, 57, 59, 68, 55, 63, 65, 4, 8800, 0, 0),
  (240, 'Odd Nordstad', 15, 2, 4, 2006, 56, 63, 68, 72, 69, 62, 63, 65, 1, 9500, 0, 0),
  (241, 'Lars Yttre', 16, 2, 1, 1997, 63, 61, 66, 54, 49, 62, 52, 68, 2, 8500, 0, 0),
  (242, 'Njal Isaksen', 16, 2, 1, 1995, 68, 50, 69, 56, 59, 64, 56, 64, 4, 8800, 0, 0),
  (243, 'Sindre Yttre', 16, 2, 2, 2000, 61, 54, 59, 52, 53, 61, 57, 58, 1, 8200, 0, 0),
  (244, 'Espen Fjordal', 16, 2, 2, 1990, 57, 61, 48, 49, 59, 63, 62, 59, 2, 8300, 0, 0),
  (245, 'Knut Solheim', 16, 2, 2, 1996, 50, 57, 62, 68, 54, 64, 56, 69, 2, 8500, 0, 0),
  (246, 'Finn Kjeldsen', 16, 2, 2, 2006, 61, 64, 64, 51, 59, 55, 57, 68, 4, 8500, 0, 0),
  (247, 'Lars Berglund', 16, 2, 2, 2000, 60, 52, 72, 55, 59, 63, 60, 56, 4, 8800, 0, 0),
  (248, 'Bjarte Tvedt', 16, 2, 3, 1996, 58, 67, 67, 45, 64, 60, 55, 79, 1, 8700, 0, 0),
  (249, 'Geir Myrvold', 16, 2, 3, 1998, 73, 57, 61, 59, 52, 63, 59, 77, 3, 8800, 0, 0),
  (250, 'Jorn Myrvold', 16, 2, 3, 1989, 55, 60, 55, 48, 54, 58, 69, 66, 2, 8300, 0, 0),
  (251, 'Arne Aasmark', 16, 2, 3, 2005, 60, 52, 57, 61, 53, 64, 54, 80, 3, 8300, 0, 0),
  (252, 'Lars Rasmo', 16, 2, 3, 2002, 53, 59, 64, 56, 62, 51, 64, 61, 3, 8500, 0, 0),
  (253, 'Geir Aasmark', 16, 2, 4, 2007, 61, 50, 63, 62, 58, 60, 63, 62, 1, 8700, 0, 0),
  (254, 'Rune Dalvik', 16, 2, 4, 2000, 47, 60, 59, 55, 47, 71, 61, 57, 1, 8300, 0, 0),
  (255, 'Sindre Ostrem', 16, 2, 4, 2008, 53, 60, 62, 62, 66, 60, 60, 59, 1, 8800, 0, 0),
  (256, 'Rune Myrvold', 16, 2, 4, 2002, 55, 61, 54, 60, 57, 59, 54, 57, 3, 8300, 0, 0),
  (257, 'Jarek Varga', 17, 3, 1, 2006, 68, 74, 66, 63, 67, 68, 66, 58, 4, 9900, 0, 0),
  (258, 'Radek Mirek', 17, 3, 1, 1999, 63, 66, 65, 72, 70, 61, 68, 50, 2, 9800, 0, 0),
  (259, 'Gavril Korvin', 17, 3, 2, 1998, 63, 60, 79, 73, 72, 71, 67, 79, 4, 10200, 0, 0),
  (260, 'Oles Falinski', 17, 3, 2, 1990, 72, 70, 64, 64, 78, 71, 65, 64, 1, 10200, 0, 0),
  (261, 'Teo Korvin', 17, 3, 2, 2007, 65, 77, 78, 69, 72, 63, 71, 55, 2, 10500, 0, 0),
  (262, 'Stas Falinski', 17, 3, 2, 2006, 56, 65, 78, 72, 78, 78, 70, 61, 1, 10500, 0, 0),
  (263, 'Borin Gorlak', 17, 3, 2, 1996, 73, 73, 74, 82, 74, 65, 71, 76, 1, 10900, 0, 0),
  (264, 'Teo Jasnov', 17, 3, 3, 2006, 79, 64, 68, 61, 74, 64, 75, 62, 2, 10200, 0, 0),
  (265, 'Gavril Novak', 17, 3, 3, 1998, 73, 71, 68, 67, 67, 68, 62, 73, 4, 10000, 0, 0),
  (266, 'Vadim Novak', 17, 3, 3, 1990, 70, 76, 66, 69, 58, 79, 58, 68, 2, 10000, 0, 0),
  (267, 'Ivo Pasek', 17, 3, 3, 2004, 72, 68, 78, 71, 73, 66, 61, 50, 2, 10300, 0, 0),
  (268, 'Milan Hrubin', 17, 3, 3, 2001, 78, 71, 71, 74, 65, 70, 74, 68, 4, 10600, 0, 0),
  (269, 'Ivo Hrubin', 17, 3, 4, 2002, 67, 69, 69, 76, 68, 69, 70, 71, 2, 10300, 0, 0),
  (270, 'Danek Czermak', 17, 3, 4, 2007, 69, 68, 65, 66, 63, 67, 72, 51, 1, 9900, 0, 0),
  (271, 'Ivo Gorlak', 17, 3, 4, 2008, 55, 68, 67, 74, 71, 66, 72, 75, 1, 10000, 0, 0),
  (272, 'Stas Sokolin', 17, 3, 4, 1998, 72, 70, 83, 67, 76, 69, 75, 57, 3, 10900, 0, 0),
  (273, 'Anton Novak', 18, 3, 1, 2002, 71, 70, 58, 65, 56, 61, 85, 80, 2, 9800, 0, 0),
  (274, 'Jarek Novak', 18, 3, 1, 1999, 61, 66, 63, 58, 69, 62, 67, 57, 2, 9300, 0, 0),
  (275, 'Lev Rybin', 18, 3, 2, 1996, 63, 70, 65, 70, 58, 64, 67, 51, 3, 9600, 0, 0),
  (276, 'Anton Rybin', 18, 3, 2, 1989, 69, 64, 79, 57, 60, 62, 65, 80, 3, 9600, 0, 0),
  (277, 'Feliks Lastovic', 18, 3, 2, 1993, 68, 62, 70, 74, 62, 61, 75, 78, 4, 9900, 0, 0),
  (278, 'Anton Varga', 18, 3, 2, 2000, 73, 60, 57, 71, 59, 67, 56, 56, 2, 9300, 0, 0),
  (279, 'Gavril Andrusik', 18, 3, 2, 2002, 57, 70, 72, 68, 54, 66, 65, 75, 3, 9500, 1, 245000),
  (280, 'Danek Andrusik', 18, 3, 3, 1993, 73, 58, 66, 61, 71, 63, 63, 67, 3, 9600, 0, 0),
  (281, 'Stas Varga', 18, 3, 3, 2001, 75, 62, 67, 66, 65, 63, 65, 74, 2, 9700, 0, 0),
  (282, 'Danek Tomek', 18, 3, 3, 1989, 43, 57, 64, 76, 57, 72, 75, 70, 2, 9300, 0, 0),
  (283, 'Anton Mirek', 18, 3, 3, 2008, 55, 68, 69, 66, 74, 50, 66, 63, 2, 9400, 0, 0),
  (284, 'Pavel Dobrov', 18, 3, 3, 1995, 66, 72, 63, 62, 74, 66, 64, 73, 1, 9800, 0, 0),
  (285, 'Ivo Dobrov', 18, 3, 4, 1999, 78, 73, 71, 62, 65, 71, 63, 75, 2, 10200, 0, 0),
  (286, 'Danek Gorlak', 18, 3, 4, 1995, 73, 66, 75, 67, 63, 71, 69, 69, 4, 10200, 0, 0),
  (287, 'Gavril Hrubin', 18, 3, 4, 2008, 62, 61, 76, 59, 74, 63, 73, 75, 2, 9800, 1, 261000),
  (288, 'Anton Jasnov', 18, 3, 4, 1994, 59, 70, 59, 60, 69, 58, 61, 59, 2, 9100, 0, 0),
  (289, 'Oles Novak', 19, 3, 1, 2005, 68, 55, 67, 57, 61, 44, 69, 51, 2, 8800, 0, 0),
  (290, 'Pavel Belarin', 19, 3, 1, 2008, 66, 59, 62, 61, 63, 50, 65, 52, 3, 8900, 0, 0),
  (291, 'Stas Tomek', 19, 3, 2, 2006, 65, 53, 59, 62, 51, 57, 74, 69, 4, 8800, 0, 0),
  (292, 'Vadim Gorlak', 19, 3, 2, 1989, 61, 67, 64, 62, 62, 61, 58, 68, 2, 9100, 0, 0),
  (293, 'Oles Lastovic', 19, 3, 2, 1998, 63, 73, 67, 53, 66, 57, 63, 54, 1, 9300, 0, 0),
  (294, 'Pavel Lastovic', 19, 3, 2, 2004, 54, 69, 60, 69, 66, 63, 64, 74, 2, 9300, 0, 0),
  (295, 'Oles Czermak', 19, 3, 2, 2005, 60, 62, 63, 65, 72, 62, 57, 52, 3, 9200, 0, 0),
  (296, 'Pavel Hrubin', 19, 3, 3, 1996, 59, 69, 63, 66, 60, 63, 63, 79, 4, 9300, 0, 0),
  (297, 'Radek Jasnov', 19, 3, 3, 2008, 63, 59, 52, 67, 60, 54, 48, 52, 1, 8400, 0, 0),
  (298, 'Anton Orlin', 19, 3, 3, 1989, 71, 61, 56, 68, 67, 70, 65, 67, 3, 9600, 0, 0),
  (299, 'Gavril Gorlak', 19, 3, 3, 1997, 67, 60, 54, 64, 67, 61, 56, 74, 4, 9000, 0, 0),
  (300, 'Anton Dobrov', 19, 3, 3, 1995, 67, 66, 66, 70, 54, 55, 60, 72, 2, 9200, 0, 0),
  (301, 'Kazik Jasnov', 19, 3, 4, 1995, 64, 63, 61, 54, 58, 66, 61, 58, 2, 8900, 0, 0),
  (302, 'Anton Korvin', 19, 3, 4, 2006, 63, 60, 58, 67, 60, 61, 55, 75, 3, 8800, 0, 0),
  (303, 'Jarek Gorlak', 19, 3, 4, 2009, 54, 57, 63, 62, 63, 59, 51, 60, 2, 8500, 0, 0),
  (304, 'Stas Belarin', 19, 3, 4, 2000, 56, 61, 52, 61, 50, 65, 69, 51, 1, 8600, 0, 0),
  (305, 'Milan Falinski', 20, 3, 1, 1998, 58, 53, 61, 62, 66, 56, 62, 50, 3, 8700, 0, 0),
  (306, 'Milan Czermak', 20, 3, 1, 2007, 55, 68, 62, 56, 50, 49, 58, 75, 1, 8200, 0, 0),
  (307, 'Ivo Mirek', 20, 3, 2, 1997, 49, 52, 58, 57, 53, 54, 51, 56, 2, 7700, 0, 0),
  (308, 'Teo Mirek', 20, 3, 2, 1990, 49, 54, 63, 63, 59, 57, 59, 62, 3, 8400, 0, 0),
  (309, 'Milan Tomek', 20, 3, 2, 2006, 60, 45, 54, 51, 54, 54, 70, 75, 1, 8000, 0, 0),
  (310, 'Milan Dobrov', 20, 3, 2, 2001, 60, 57, 61, 56, 67, 59, 50, 55, 4, 8500, 0, 0),
  (311, 'Teo Lastovic', 20, 3, 2, 2003, 60, 58, 61, 59, 65, 56, 65, 70, 3, 8800, 0, 0),
  (312, 'Borin Orlin', 20, 3, 3, 1994, 59, 65, 52, 53, 60, 50, 60, 61, 4, 8300, 0, 0),
  (313, 'Anton Sokolin', 20, 3, 3, 1996, 57, 43, 56, 59, 61, 57, 49, 77, 1, 7900, 0, 0),
  (314, 'Teo Czermak', 20, 3, 3, 1989, 60, 55, 56, 63, 68, 57, 56, 68, 1, 8600, 0, 0),
  (315, 'Milan Rybin', 20, 3, 3, 2005, 63, 53, 63, 64, 63, 64, 52, 79, 2, 8800, 0, 0),
  (316, 'Oles Pasek', 20, 3, 3, 2006, 50, 56, 53, 61, 66, 61, 60, 64, 1, 8500, 0, 0),
  (317, 'Milan Gorlak', 20, 3, 4, 1994, 59, 51, 54, 65, 54, 57, 54, 66, 3, 8200, 0, 0),
  (318, 'Milan Varga', 20, 3, 4, 1996, 65, 63, 66, 57, 68, 56, 68, 75, 1, 9300, 0, 0),
  (319, 'Ivo Falinski', 20, 3, 4, 2009, 54, 65, 60, 57, 58, 54, 68, 54, 3, 8700, 0, 0),
  (320, 'Stas Korvin', 20, 3, 4, 1996, 50, 56, 62, 55, 51, 59, 60, 79, 4, 8100, 0, 0),
  (321, 'Adam Gilbey', 21, 1, 1, 1990, 53, 55, 43, 38, 56, 52, 56, 79, 1, 3600, 0, 0),
  (322, 'Ben Eastham', 21, 1, 2, 1990, 49, 51, 50, 52, 48, 44, 53, 74, 2, 3500, 0, 0),
  (323, 'Will Kendrick', 21, 1, 2, 1990, 44, 55, 64, 42, 52, 54, 61, 70, 2, 3800, 0, 0),
  (324, 'Magne Vassbo', 21, 2, 2, 1990, 41, 40, 48, 52, 49, 37, 49, 80, 4, 3200, 0, 0),
  (325, 'Neil Redfern', 21, 1, 3, 2004, 47, 41, 46, 48, 48, 51, 44, 80, 4, 3300, 0, 0),
  (326, 'Gavril Mirek', 21, 3, 3, 2001, 42, 42, 52, 49, 42, 41, 46, 61, 1, 3100, 0, 0),
  (327, 'Tom Garside', 21, 1, 3, 1996, 41, 53, 53, 40, 40, 57, 52, 66, 4, 3400, 0, 0),
  (328, 'Kevin Calder', 21, 1, 4, 1999, 46, 52, 52, 49, 42, 50, 40, 56, 4, 3300, 0, 0),
  (329, 'Tom Lockley', 21, 1, 4, 2001, 45, 61, 52, 46, 47, 52, 44, 80, 4, 3500, 0, 0),
  (330, 'Neil Barrow', 21, 1, 4, 1998, 61, 54, 56, 59, 43, 50, 52, 51, 3, 3800, 0, 0);

-- share prices in cents; share_prices is the price history, oldest first
INSERT INTO companies (_id, name, current_share_price, min_share_price, max_share_price, last_change_percent, max_share_price_change, share_prices) VALUES
  (1, 'Acorn Foods', 4900, 4812, 5075, -3.45, 8, '4812;4974;4850;5032;5075;4900'),
  (2, 'Bluewater Shipping', 1500, 1421, 1549, -3.16, 8, '1421;1452;1462;1513;1549;1500'),
  (3, 'Copperline Mining', 6200, 5981, 6333, 3.66, 3, '6333;6292;6227;6012;5981;6200'),
  (4, 'Delta Textiles', 8100, 7492, 8155, -0.67, 5, '7492;7719;7685;7861;8155;8100'),
  (5, 'Evergreen Energy', 2600, 2587, 2672, -0.31, 8, '2587;2672;2634;2622;2608;2600'),
  (6, 'Falcon Airlines', 8900, 8397, 8900, 2.57, 5, '8663;8582;8539;8397;8677;8900'),
  (7, 'Granite Builders', 7600, 7343, 7600, 0.6, 3, '7343;7463;7492;7442;7555;7600'),
  (8, 'Harvest Brewery', 3900, 3644, 3900, 3.48, 8, '3644;3659;3706;3708;3769;3900'),
  (9, 'Ironside Motors', 1700, 1621, 1700, 3.16, 3, '1621;1623;1670;1637;1648;1700'),
  (10, 'Juniper Telecom', 1700, 1700, 1797, -2.02, 8, '1797;1770;1797;1745;1735;1700'),
  (11, 'Keystone Insurance', 7100, 7100, 7572, -0.63, 8, '7556;7572;7312;7119;7145;7100'),
  (12, 'Lighthouse Media', 1600, 1543, 1689, 3.69, 5, '1689;1647;1585;1567;1543;1600');

-- contract demands: one choice per category; cost in whole units, every_month 1 = monthly
INSERT INTO requirements (_id, name, cost, category, every_month) VALUES
  (1, 'Rented flat', 1500, 1, 1),
  (2, 'Town house', 4000, 1, 1),
  (3, 'Villa', 9000, 1, 1),
  (4, 'Small car', 20000, 2, 0),
  (5, 'Family car', 45000, 2, 0),
  (6, 'Sports car', 120000, 2, 0),
  (7, 'Small signing bonus', 25000, 3, 0),
  (8, 'Signing bonus', 60000, 3, 0),
  (9, 'Large signing bonus', 150000, 3, 0),
  (10, 'Language lessons', 300, 4, 1),
  (11, 'Personal trainer', 1200, 4, 1),
  (12, 'Private chef', 3000, 4, 1);

-- money columns in cents; the installed transportation and hotel are the default away choices
INSERT INTO infrastructures (_id, name, category, profit_kind, initial_cost, month_cost, impact_on_crowd, impact_on_training, impact_on_team_strength, impact_on_healing, crowd_profit_factor, crowd_profit_single_amount, security_factor, max_month_investment, impact_when_host, impact_wWhen_visitor, cost_per_match_when_host, cost_per_match_when_visitor, is_installed) VALUES
  (1, 'Club shop', 1, 3, 25000000, 200000, 1, 1, 1, 1, 0.05, 300, 0, 0, 1, 0, 0, 0, 0),
  (2, 'Business lounge', 1, 2, 40000000, 300000, 1, 1, 1, 1, 0, 0, 0, 2000000, 0, 0, 0, 0, 0),
  (3, 'Floodlights', 1, 1, 30000000, 150000, 1.1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0),
  (4, 'Training centre', 1, 1, 60000000, 400000, 1, 1.15, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (5, 'Medical centre', 1, 1, 35000000, 250000, 1, 1, 1, 1.25, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (6, 'Security cameras', 1, 1, 15000000, 100000, 1, 1, 1, 1, 0, 0, 0.3, 0, 1, 0, 0, 0, 0),
  (7, 'Coach travel', 2, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 0, 300000, 1),
  (8, 'Charter flight', 2, 1, 0, 0, 1, 1, 1.04, 1, 0, 0, 0, 0, 0, 1, 0, 1200000, 1),
  (9, 'Budget hotel', 3, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 0, 400000, 1),
  (10, 'Luxury hotel', 3, 1, 0, 0, 1, 1, 1.05, 1, 0, 0, 0, 0, 0, 1, 0, 1500000, 1);

-- misc: the data set keys (value_real for numbers, value_text for text and JSON)
INSERT INTO misc (key, value_real, value_text) VALUES
  ('data_set_name', NULL, 'Default data set'),
  ('data_set_author', NULL, 'Project team'),
  ('data_set_semantic_hash', NULL, ''),
  ('key_db_model_version', 4, NULL),
  ('game_year', 2026, NULL),
  ('country_national_league_id', 1, NULL),
  ('country_unknown_id', 4, NULL),
  ('coach_unknown_id', 1, NULL),
  ('team_free_transfer_id', 21, NULL),
  ('team_retirement_id', 22, NULL),
  ('team_unknown_id', 23, NULL),
  ('max_foreign_players_count', 5, NULL),
  ('league_group_info', NULL, '[{"league":1,"name":"First League","maxSeatsCount":25000,"groupsCount":1,"averageAttendance":9000,"averageTicketPrice":25,"costCreateSeat":150,"costCreateStandingPlace":60,"optimalSalaryPlayer":9000,"optimalBonusWin":2000,"optimalBonusDraw":800,"optimalCostYoungTalents":6000,"optimalSalaryHeadHunter":4000},{"league":2,"name":"Second League","maxSeatsCount":12000,"groupsCount":1,"averageAttendance":4000,"averageTicketPrice":15,"costCreateSeat":150,"costCreateStandingPlace":60,"optimalSalaryPlayer":5000,"optimalBonusWin":1000,"optimalBonusDraw":400,"optimalCostYoungTalents":3000,"optimalSalaryHeadHunter":2500}]'),
  ('banks', NULL, '[{"Name":"Homeland Savings Bank","Id":1,"Credits":[{"Id":1,"Duration":6,"InterestRate":"5.5"},{"Id":2,"Duration":12,"InterestRate":"6.5"},{"Id":3,"Duration":24,"InterestRate":"8"}]},{"Name":"Merchants Bank","Id":2,"Credits":[{"Id":4,"Duration":12,"InterestRate":"7"},{"Id":5,"Duration":36,"InterestRate":"9.5"}]}]'),
  ('advertisements', NULL, '[{"id":1,"name":"Pitch-side boards","slotsCount":12,"monthCostPerSlot":1500},{"id":2,"name":"Shirt sleeve","slotsCount":2,"monthCostPerSlot":12000},{"id":3,"name":"Stadium screen","slotsCount":6,"monthCostPerSlot":4000},{"id":4,"name":"Match programme","slotsCount":8,"monthCostPerSlot":800}]'),
  ('injuries', NULL, '[{"id":1,"name":"Bruised knee","gamesPauseCount":1},{"id":2,"name":"Sprained ankle","gamesPauseCount":2},{"id":3,"name":"Pulled hamstring","gamesPauseCount":3},{"id":4,"name":"Broken toe","gamesPauseCount":4},{"id":5,"name":"Torn knee ligament","gamesPauseCount":8}]'),
  ('fans_brawl_penalties', NULL, '[{"Message":"Fans fought in the stands. The club is fined $$$.","StadiumClosedCount":0,"PenaltyAmount":10000},{"Message":"Fans fought in the stands. The club is fined $$$ and the stadium is closed for ### match(es).","StadiumClosedCount":1,"PenaltyAmount":25000},{"Message":"Serious fan riots! The club is fined $$$ and the stadium is closed for ### match(es).","StadiumClosedCount":3,"PenaltyAmount":60000}]'),
  ('comments_accurate', NULL, '["$$ scores with a low shot into the corner!","$$ heads the ball into the net!","$$ beats the goalkeeper from close range!","$$ curls it in from the edge of the box!"]'),
  ('comments_missed', NULL, '["$$ shoots wide of the post.","$$ hits the crossbar!","The goalkeeper saves the shot from $$.","$$ sends the ball over the bar."]'),
  ('calendar', NULL, '{
 "Competitions": [
  {
   "Name": "First League",
   "Id": 1,
   "LeagueTimetable": 1,
   "Stages": [
    {
     "Name": "First League",
     "Id": 1,
     "TeamsCount": 6,
     "IsIncludeReturnGames": true,
     "IsRandomizeSelectedTeams": false,
     "Kind": 2,
     "GroupsCount": 1,
     "ImportPointsFromCompetitionStageGroupId": 0,
     "PointTransferFactor": 0,
     "IsApplySelectorsForEachGroup": true,
     "Selectors": [
      {
       "Id": 1,
       "TeamsCount": 6,
       "Kind": 5,
       "League": 1,
       "GroupsCount": 1,
       "CountryId": 1
      }
     ],
     "Finishers": [
      {
       "Id": 1,
       "Kind": 6,
       "ExecuteImmediately": true,
       "Group": 1,
       "Position": 1,
       "News": "$$ win the First League!"
      },
      {
       "Id": 2,
       "Kind": 2,
       "ExecuteImmediately": true,
       "BonusMoney": 500000,
       "Position": 1,
       "Group": 1
      },
      {
       "Id": 3,
       "Kind": 3,
       "ExecuteImmediately": true,
       "Position": 6,
       "TargetLeague": 2,
       "TargetGroup": 1,
       "Group": 1,
       "SkipAddingNews": false
      }
     ]
    }
   ]
  },
  {
   "Name": "Second League",
   "Id": 2,
   "LeagueTimetable": 2,
   "Stages": [
    {
     "Name": "Second League",
     "Id": 2,
     "TeamsCount": 6,
     "IsIncludeReturnGames": true,
     "IsRandomizeSelectedTeams": false,
     "Kind": 2,
     "GroupsCount": 1,
     "ImportPointsFromCompetitionStageGroupId": 0,
     "PointTransferFactor": 0,
     "IsApplySelectorsForEachGroup": true,
     "Selectors": [
      {
       "Id": 2,
       "TeamsCount": 6,
       "Kind": 5,
       "League": 2,
       "GroupsCount": 1,
       "CountryId": 1
      }
     ],
     "Finishers": [
      {
       "Id": 4,
       "Kind": 6,
       "ExecuteImmediately": true,
       "Group": 1,
       "Position": 1,
       "News": "$$ win the Second League!"
      },
      {
       "Id": 5,
       "Kind": 2,
       "ExecuteImmediately": true,
       "BonusMoney": 200000,
       "Position": 1,
       "Group": 1
      },
      {
       "Id": 6,
       "Kind": 3,
       "ExecuteImmediately": true,
       "Position": 1,
       "TargetLeague": 1,
       "TargetGroup": 1,
       "Group": 1,
       "SkipAddingNews": false
      }
     ]
    }
   ]
  },
  {
   "Name": "National Cup",
   "Id": 3,
   "LeagueTimetable": 0,
   "Stages": [
    {
     "Name": "National Cup semi-final",
     "Id": 3,
     "TeamsCount": 4,
     "IsIncludeReturnGames": false,
     "IsRandomizeSelectedTeams": true,
     "Kind": 1,
     "IsGenerateMessagesAboutWinners": true,
     "IsGenerateMessagesAboutLoosers": false,
     "Selectors": [
      {
       "Id": 3,
       "TeamsCount": 2,
       "Kind": 4,
       "League": 1,
       "CountryId": 1
      },
      {
       "Id": 4,
       "TeamsCount": 2,
       "Kind": 4,
       "League": 2,
       "CountryId": 1
      }
     ],
     "Finishers": [
      {
       "Id": 7,
       "Kind": 1,
       "ExecuteImmediately": true,
       "BonusMoneyWin": 50000,
       "BonusMoneyLost": 10000
      }
     ]
    },
    {
     "Name": "National Cup final",
     "Id": 4,
     "TeamsCount": 2,
     "IsIncludeReturnGames": false,
     "IsRandomizeSelectedTeams": true,
     "Kind": 1,
     "IsGenerateMessagesAboutWinners": true,
     "IsGenerateMessagesAboutLoosers": false,
     "Selectors": [
      {
       "Id": 5,
       "TeamsCount": 2,
       "Kind": 2,
       "TargetCompetitionStageId": 3,
       "IncludeWinners": true,
       "IncludeLosers": false
      }
     ],
     "Finishers": [
      {
       "Id": 8,
       "Kind": 1,
       "ExecuteImmediately": true,
       "BonusMoneyWin": 150000,
       "BonusMoneyLost": 50000
      },
      {
       "Id": 9,
       "Kind": 7,
       "ExecuteImmediately": true,
       "NewsWin": "$$ win the National Cup!",
       "NewsLost": null
      }
     ]
    }
   ]
  },
  {
   "Name": "Continental Cup",
   "Id": 4,
   "LeagueTimetable": 0,
   "Stages": [
    {
     "Name": "Continental Cup semi-final",
     "Id": 5,
     "TeamsCount": 4,
     "IsIncludeReturnGames": false,
     "IsRandomizeSelectedTeams": true,
     "Kind": 1,
     "IsGenerateMessagesAboutWinners": true,
     "IsGenerateMessagesAboutLoosers": false,
     "Selectors": [
      {
       "Id": 6,
       "TeamsCount": 4,
       "Kind": 1,
       "IsExclusiveMode": true,
       "CountriesAndNumbersIds": {
        "1": 2,
        "2": 1,
        "3": 1
       }
      }
     ],
     "Finishers": [
      {
       "Id": 10,
       "Kind": 1,
       "ExecuteImmediately": true,
       "BonusMoneyWin": 100000,
       "BonusMoneyLost": 20000
      }
     ]
    },
    {
     "Name": "Continental Cup final",
     "Id": 6,
     "TeamsCount": 2,
     "IsIncludeReturnGames": false,
     "IsRandomizeSelectedTeams": true,
     "Kind": 1,
     "IsGenerateMessagesAboutWinners": true,
     "IsGenerateMessagesAboutLoosers": false,
     "Selectors": [
      {
       "Id": 7,
       "TeamsCount": 2,
       "Kind": 2,
       "TargetCompetitionStageId": 5,
       "IncludeWinners": true,
       "IncludeLosers": false
      }
     ],
     "Finishers": [
      {
       "Id": 11,
       "Kind": 1,
       "ExecuteImmediately": true,
       "BonusMoneyWin": 300000,
       "BonusMoneyLost": 100000
      },
      {
       "Id": 12,
       "Kind": 7,
       "ExecuteImmediately": true,
       "NewsWin": "$$ win the Continental Cup!",
       "NewsLost": null
      }
     ]
    }
   ]
  }
 ],
 "Months": [
  {
   "Name": "July",
   "Id": 7,
   "Order": 1,
   "EventIds": [
    3
   ]
  },
  {
   "Name": "August",
   "Id": 8,
   "Order": 2,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "September",
   "Id": 9,
   "Order": 3,
   "EventIds": [
    1,
    2,
    5
   ]
  },
  {
   "Name": "October",
   "Id": 10,
   "Order": 4,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "November",
   "Id": 11,
   "Order": 5,
   "EventIds": [
    1,
    2,
    4
   ]
  },
  {
   "Name": "December",
   "Id": 12,
   "Order": 6,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "January",
   "Id": 1,
   "Order": 7,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "February",
   "Id": 2,
   "Order": 8,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "March",
   "Id": 3,
   "Order": 9,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "April",
   "Id": 4,
   "Order": 10,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "May",
   "Id": 5,
   "Order": 11,
   "EventIds": [
    1,
    2
   ]
  },
  {
   "Name": "June",
   "Id": 6,
   "Order": 12,
   "EventIds": [
    6
   ]
  }
 ]
}');

COMMIT;
PRAGMA user_version = 0;
